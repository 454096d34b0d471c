-- UI strings read by GameCore.getString(i): entry i of this list (1-based).
-- Every index keeps its place: unused ones hold "-".
-- Also kept as the global STR so the scripts can use the same texts.
STR = {
  "星途之路",                                   -- 1 game name
  "确定",                                       -- 2 OK / left soft key
  "取消",                                       -- 3 cancel
  "返回",                                       -- 4 back / right soft key
  "提示",                                       -- 5 alert title
  "使用成功。",                                 -- 6 item used
  "这件物品不能使用。",                         -- 7 item not usable
  "已有存档，开始新游戏将覆盖原来的进度，确定吗？", -- 8 new game over a save
  "确定返回主菜单吗？没有保存的进度将会丢失。", -- 9 back to main menu
  "没有找到存档。",                             -- 10 continue without a save
  "创建角色",                                   -- 11 new game form title
  "已有存档，确定覆盖吗？",                     -- 12 save over a save
  "保存成功！",                                 -- 13 saved
  "金币",                                       -- 14 gold (shop currency)
  "姓名",                                       -- 15
  "年龄",                                       -- 16
  "性别",                                       -- 17
  "生日",                                       -- 18
  "血型",                                       -- 19
  "演技",                                       -- 20 stat 0 acting
  "歌艺",                                       -- 21 stat 1 singing
  "口才",                                       -- 22 stat 2 eloquence
  "仪态",                                       -- 23 stat 3 deportment
  "才华",                                       -- 24 stat 4 brilliance
  "自信",                                       -- 25 stat 5 confidence
  "名气",                                       -- 26 stat 6 fame
  "人气",                                       -- 27 stat 7 popularity
  "亲和",                                       -- 28 stat 8 affinity (charm)
  "性感",                                       -- 29 stat 9 sexy (charm)
  "活力",                                       -- 30 stat 10 activity (charm)
  "幽默",                                       -- 31 stat 11 humor (charm)
  "邪魅",                                       -- 32 stat 12 villain (charm)
  "叛逆",                                       -- 33 stat 13 rebellious (charm)
  "知性",                                       -- 34 stat 14 intellect (charm)
  "话题",                                       -- 35 stat 15 topic (charm)
  "压力",                                       -- 36 stat 16 pressure
  "疲劳",                                       -- 37 stat 17 fatigue
  "现金",                                       -- 38 stat 18 cash
  "存款",                                       -- 39 stat 19 savings
  "女",                                         -- 40 sex value 1 (CHARACTERS row[3])
  "男",                                         -- 41 sex value 0
  "-",                                          -- 42
  "月",                                         -- 43 month
  "日",                                         -- 44 day
  "年",                                         -- 45 year
  "请输入正确的姓名和生日（月/日）。",         -- 46 bad name or birthday
  "元",                                         -- 47 cash unit
  "商城",                                       -- 48 system menu page titles
  "详细资料",                                   -- 49
  "人际关系",                                   -- 50
  "通告",                                       -- 51
  "日程",                                       -- 52
  "物品",                                       -- 53
  "魅力",                                       -- 54
  "流行趋势",                                   -- 55
  "-",                                          -- 56
  "星期日",                                     -- 57 weekdays (56 + DAY_OF_WEEK)
  "星期一",                                     -- 58
  "星期二",                                     -- 59
  "星期三",                                     -- 60
  "星期四",                                     -- 61
  "星期五",                                     -- 62
  "星期六",                                     -- 63
  "-",                                          -- 64
  "特约",                                       -- 65 mark of a special work
  "好感度",                                     -- 66 friendliness
  "工作名称",                                   -- 67 work details
  "-",                                          -- 68
  "状态",                                       -- 69
  "违约金",                                     -- 70
  "报名截止",                                   -- 71
  "预付金",                                     -- 72
  "开始日期",                                   -- 73
  "结束日期",                                   -- 74
  "工作日（星期）",                             -- 75
  "等级",                                       -- 76
  "说明",                                       -- 77
  "类型",                                       -- 78
  "报名",                                       -- 79 sign up (left soft key)
  "可报名",                                     -- 80 work status 0 (Quest.getStatusText)
  "已报名",                                     -- 81 work status 1
  "工作中",                                     -- 82 work status 2
  "日期",                                       -- 83 schedule columns
  "安排",                                       -- 84
  "级",                                         -- 85 level suffix
  "魅力",                                       -- 86 charm page columns
  "经验",                                       -- 87
  "当前流行",                                   -- 88 trend page column
  "-",                                          -- 89
  "返回",                                       -- 90 menu code 0
  "装备",                                       -- 91 code 1
  "卸下",                                       -- 92 code 2
  "使用",                                       -- 93 code 3
  "移动",                                       -- 94 code 4
  "整理",                                       -- 95 code 5
  "丢弃",                                       -- 96 code 6
  "出售",                                       -- 97 code 7
  "购买",                                       -- 98 code 8
  "查看",                                       -- 99 code 9
  "取消工作",                                   -- 100 code 10
  "打电话",                                     -- 101 code 11 -> interactive n 0
  "发短信",                                     -- 102 code 12 -> n 1
  "约见面",                                     -- 103 code 13 -> n 2
  "聊天",                                       -- 104 talk row -> n 3
  "送礼物",                                     -- 105 -> n 4
  "合影",                                       -- 106 -> n 5
  "-",                                          -- 107
  "-",                                          -- 108
  "交谈",                                       -- 109 "与 X 交谈"
  "-",                                          -- 110
  "-",                                          -- 111
  "-",                                          -- 112
  "-",                                          -- 113
  "休息",                                       -- 114 free day
  "丢弃物品",                                   -- 115 form titles
  "出售物品",                                   -- 116
  "购买物品",                                   -- 117
  "交易物品",                                   -- 118
  "数量",                                       -- 119
  "单价",                                       -- 120
  "拥有数量",                                   -- 121
  "拥有数量",                                   -- 122
  "最多可买",                                   -- 123
  "名称",                                       -- 124
  "-",                                          -- 125
  "请输入数字。",                               -- 126
  "数量必须大于0。",                            -- 127
  "钱不够。",                                   -- 128
  "数量超出范围或背包空间不足。",               -- 129
  "数量不足。",                                 -- 130
  "背包已满。",                                 -- 131
  "报名成功！",                                 -- 132 sign-up results
  "报名失败",                                   -- 133
  "已经报名了这项工作",                         -- 134
  "条件不符合要求",                             -- 135
  "已过报名时间或与其他工作冲突",               -- 136
  "-",                                          -- 137
  "-",                                          -- 138
  "-",                                          -- 139
  "-",                                          -- 140
  "确定取消这项工作吗？需要支付违约金。",       -- 141
  "-",                                          -- 142
  "与",                                         -- 143 "与 X 好感度 +n"
  "存款",                                       -- 144 bank form titles
  "取款",                                       -- 145
  "金额",                                       -- 146
  "存款余额",                                   -- 147
  "现金",                                       -- 148
  "请输入正确的金额。",                         -- 149
  "存款不足。",                                 -- 150
  "现金不足。",                                 -- 151
  "你太累了，今天没法工作，先好好休息吧。",     -- 152
  "工作失败",                                   -- 153
  "工作完成",                                   -- 154
  "名额",                                       -- 155
  "本月流行加成：@value。调整各项魅力的预测，越接近流行，获得的人气越多。", -- 156
  "确定按这个预测调整魅力吗？人气变化：@value", -- 157
  "不能超过自己的魅力等级。",                   -- 158
  "不能再低了。",                               -- 159
  "魅力越接近当前的流行趋势，每月获得的人气加成越多。", -- 160
  "是否开启声音？",                             -- 161 sound question (TitleScene)
  "是",                                         -- 162
  "否",                                         -- 163
  "游戏帮助",                                   -- 164 help page title (MenuScene 0)
  "方向键选择，确定键执行。\n左软键：游戏菜单\n右软键：系统菜单\n在地图上选择地点前往，参加各种活动提升能力，报名通告赚取收入和人气，和朋友们搞好关系，努力成为超级巨星吧！", -- 165 help text
  "关于",                                       -- 166 about page title (MenuScene 1)
  "星途之路\n版本 1.0\n一款明星养成游戏。",   -- 167 about text
  "游戏暂停",                                   -- 168 paused (StartScreen)
  "按任意键继续",                               -- 169
  "正在载入……",                               -- 170 loading (StageScene)
  "保存失败，进度没有保存。",                   -- 171 save failed
  "存档已损坏，无法载入。",                     -- 172 continue: the save can't be read
  "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", -- 173..182
  "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", -- 183..192
  "-", "-", "-", "-", "-", "-",                 -- 193..198
  "获得物品：",                                 -- 199 got items
}
return STR
