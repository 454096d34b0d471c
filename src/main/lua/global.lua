-- global.lua: data tables the Java side reads, and the coroutine resume hook.

-- CHARACTERS (UnitData.load): one row per playable character, ids 0..5 (actor<id>.luac).
--  [1] id  [2] name  [3] sex (1 or 0)  [4] age  [5] birthday "M/D"  [6] blood type
--  [7] {8 stats: indexes 0..7, names are strings 20..27; stats 6 and 7 (popularity) drop by one a day}
--  [8] {pressure, fatigue, cash, savings} = stats 16..19 (strings 36..39)
--  [9] {8 charm levels 0..10} = stats 8..15
--  [10] sprite file
CHARACTERS = {
  {0, "林晓雪", 1, 18, "3/12", "A",  {20, 16, 14, 30, 12, 18, 0, 1}, {10, 20, 1000, 200}, {5, 3, 4, 6, 2, 5, 3, 4}, "A_Char0.xani"},
  {1, "苏雨晴", 1, 17, "7/8",  "B",  {16, 20, 18, 26, 14, 15, 0, 1}, {20, 10, 1000, 200}, {4, 6, 3, 2, 5, 4, 6, 3}, "A_Char1.xani"},
  {2, "夏可儿", 1, 19, "11/2", "O",  {18, 14, 20, 28, 16, 14, 0, 1}, {15, 15, 1000, 200}, {3, 4, 6, 5, 3, 2, 4, 6}, "A_Char2.xani"},
  {3, "陈浩然", 0, 20, "1/25", "AB", {22, 18, 12, 32, 10, 20, 0, 1}, {10, 25, 1000, 200}, {6, 2, 5, 3, 4, 6, 2, 5}, "A_Char3.xani"},
  {4, "王子轩", 0, 18, "5/30", "A",  {14, 22, 16, 24, 18, 16, 0, 1}, {25, 10, 1000, 200}, {2, 5, 4, 6, 6, 3, 5, 2}, "A_Char4.xani"},
  {5, "李天宇", 0, 19, "9/17", "O",  {20, 15, 18, 30, 14, 17, 0, 1}, {20, 20, 1000, 200}, {4, 4, 2, 4, 5, 5, 3, 3}, "A_Char5.xani"},
}

-- ITEMS (Item.loadItem):
--  [1] id  [2] type: 0, 4, 5 usable; 1 equipment; 2, 3 kept only (no use)
--  [3] name  [4] icon: part index in I_Icon.xmod
--  [5] value: GAME_SHOP price is value/100 points, SCENE_SHOP price is value money, sells for value/5
--  [6] stack size (1 = one per bag slot)  [7] equipment slot 0..3 (0 for the rest)
--  [8] nil or {{stat, amount}, ...}: stats 0..7, 16, 17 are added, 8..14 train a slot
--  [9] nil (unused)  [10] nil or {item id, ...} (kept, unused)
ITEMS = {
  {1,  1, "水晶发夹", 0, 500,  1,  0, {{5, 3}, {16, 5}},         nil, nil},
  {2,  1, "演出礼服", 1, 1200, 1,  1, {{1, 5}, {17, 5}},         nil, nil},
  {3,  1, "练功舞鞋", 2, 800,  1,  2, {{2, 4}},                  nil, nil},
  {4,  1, "幸运项链", 3, 1000, 1,  3, {{4, 3}, {0, 2}},          nil, nil},
  {5,  0, "能量饮料", 4, 100,  20, 0, {{3, 5}},                  nil, nil},
  {6,  0, "草莓蛋糕", 5, 200,  20, 0, {{0, 2}, {4, 1}},          nil, nil},
  {7,  4, "声乐教材", 6, 600,  5,  0, {{8, 20}, {9, 10}},        nil, nil},
  {8,  5, "粉丝来信", 7, 300,  10, 0, {{16, 10}, {17, 10}},      nil, nil},
  {9,  2, "纪念相册", 8, 400,  1,  0, nil,                       nil, nil},
  {10, 3, "旧演出票", 9, 100,  10, 0, nil,                       nil, {9}},
}

-- GAME_SHOP and SCENE_SHOP: item ids on sale (a list).
GAME_SHOP = {1, 2, 3, 4, 5, 6, 7, 8}
SCENE_SHOP = {5, 6, 7, 8, 9, 10}

-- WORK_TYPE: names of the kinds of work, indexed by a work's [5] (1..31).
WORK_TYPE = {"演出", "拍摄", "录音", "访谈", "代言", "排练"}

-- WORKS (Quest.create): the works offered to the player.
--  [1] id 1..2047  [2] title  [3] kind: 0 regular, 1 special, 2 special with limited places
--  [4] category  [5] work type (WORK_TYPE index 1..31)  [6] allowed sex: 0/1 only that sex, 2 anyone
--  [7] level: the map node (levelN) where it happens  [8] days of the sign-up window
--  [9] span: days the work runs after the window  [10] weekday mask: bit 0 Sunday .. bit 6 Saturday
--  [11] goal: work visits to finish  [12] reward: advance paid when the window closes
--  [13] target: total pay (target - reward paid on finishing)  [14] cost: penalty when unfinished
--  [15] limit: places (shown for kind 2)  [16] priority  [17] note
--  [18] nil or {{stat, minimum}, ...} to sign up  [19] nil or {{stat, value}, ...} trained, shown in the detail
--  [20] text shown on each work visit  [21] true when that text can be closed by a key
WORKS = {
  {1,  "商场开业演出", 0, "演艺", 1, 2, 0, 3, 7,  65,  2, 50,  200, 30, 0, 3, "周末人多，注意安全。",
       nil,          {{0, 2}, {16, 5}},   "商场的舞台上，你卖力地表演着。", true},
  {2,  "杂志封面拍摄", 1, "平面", 2, 1, 1, 4, 10, 42,  2, 80,  300, 50, 0, 4, "摄影师要求很高。",
       {{5, 15}},    {{5, 3}, {17, 5}},   "闪光灯此起彼伏，你摆出各种造型。", true},
  {3,  "单曲录音",     0, "音乐", 3, 2, 2, 5, 14, 20,  3, 100, 400, 60, 0, 3, "需要良好的嗓音。",
       nil,          {{4, 3}},            "录音棚里，你一遍遍地唱着新歌。", true},
  {4,  "电台访谈",     0, "广播", 4, 2, 3, 3, 7,  8,   1, 30,  120, 20, 0, 2, "轻松的聊天节目。",
       nil,          {{1, 2}},            "主持人问了你许多有趣的问题。", true},
  {5,  "饮料广告代言", 2, "广告", 5, 2, 4, 6, 14, 34,  3, 150, 600, 100, 3, 5, "名额有限，先到先得。",
       {{0, 18}},    {{16, 10}, {17, 10}}, "镜头前，你举起饮料露出灿烂的笑容。", true},
  {6,  "舞台剧排练",   0, "戏剧", 6, 2, 5, 4, 10, 62,  4, 60,  250, 40, 0, 3, "每天都要排练。",
       nil,          {{2, 2}, {6, 1}},    "导演一遍遍地纠正你的动作。", true},
  {7,  "男装秀模特",   1, "时尚", 2, 0, 1, 5, 7,  96,  2, 70,  280, 40, 0, 4, "只招男生。",
       nil,          {{5, 2}},            "你在T台上走出了自信的步伐。", true},
  {8,  "偶像见面会",   2, "演艺", 1, 2, 0, 7, 14, 65,  3, 120, 500, 80, 5, 5, "粉丝很多，准备好签名笔。",
       {{16, 20}},   {{16, 15}},          "粉丝们排起长队等你签名。", true},
  {9,  "广播剧配音",   0, "音乐", 3, 2, 3, 3, 10, 21,  2, 40,  180, 30, 0, 2, "声音要有感情。",
       nil,          {{4, 2}, {3, 1}},    "你对着麦克风，用声音演绎角色。", true},
  {10, "街头快闪表演", 0, "演艺", 6, 2, 5, 2, 7,  127, 2, 20,  100, 10, 0, 1, "随时随地开始表演。",
       nil,          {{2, 1}},            "音乐响起，你和伙伴们跳起了舞。", true},
}
