-- GameUI.lua: the UI functions the Java calls, and the helpers the level scripts share.

-- ---------------------------------------------------------------- helpers

-- integer remainder (the engine's / is floor division)
function mod(a, b)
  return a - math.floor(a / b) * b
end

-- bits of the saved story byte (game.getStoryState()):
-- 0..5 intro of level N seen, 6 intro on the map seen, 7 the rival's story done
BIT = {1, 2, 4, 8, 16, 32, 64, 128}

function hasFlag(k)
  return mod(math.floor(game.getStoryState() / BIT[k + 1]), 2) == 1
end

function setFlag(k)
  if not hasFlag(k) then
    game.setStoryState(game.getStoryState() + BIT[k + 1])
  end
end

-- the player's sprite file (CHARACTERS row[10] is "A_Char<id>.xani")
function playerSprite()
  return "A_Char" .. game.getInfo(game.getPlayer()).id .. ".xani"
end

-- true while a level is shown, false on the map (set by gameMap)
IN_LEVEL = false

-- the map widget, kept by gameMap for game.tip on the map
MAP = nil

-- a tip on the scene shown now
function say_tip(text)
  if IN_LEVEL then
    game.tip(text)
  elseif MAP ~= nil then
    game.tip(MAP, text)
  end
end

-- ---------------------------------------------------------------- story coroutine

-- the running story of the level (one at a time)
STORY = nil
-- true while the story waits for a dialog to be closed (event 6)
WAIT_DIALOG = false

function run(f)
  WAIT_DIALOG = false
  STORY = coroutine.create(f)
  step()
end

function step(v)
  if STORY ~= nil and coroutine.status(STORY) == "suspended" then
    local ok, err = coroutine.resume(STORY, v)
    if not ok then
      print(err)
    end
  end
end

function busy()
  return STORY ~= nil and coroutine.status(STORY) ~= "dead"
end

-- show a dialog line and wait until the player closes it
function say(actor, text)
  WAIT_DIALOG = true
  if actor == nil then
    game.dialog(text)
  else
    game.dialog(actor, text)
  end
  coroutine.yield()
end

-- show story choices (rows of type 7) and wait for the one picked: returns its 0-based index
function choose(names)
  local rows = {}
  for i = 1, #names do
    rows[i] = {names[i], 7}
  end
  game.storyChoices(rows)
  game.wait(coroutine.running(), 1)
  return coroutine.yield()
end

-- ShopMenu type 7 rows call GameCore.resumeCallback(1, index), which calls this
function resume(frame, index)
  local ok, err = coroutine.resume(frame, index)
  if not ok then
    print(err)
  end
end

-- ---------------------------------------------------------------- level helpers

LEVEL = -1
SIGN = nil
MENU = nil

-- common start of a level: background, music, the name sign
function enterLevel(id, title)
  IN_LEVEL = true
  LEVEL = id
  game.setBg("B_Level" .. id .. ".png")
  game.loadSound("S_Level" .. id .. ".mid")
  SIGN = game.addComponent({x = 60, y = 28, width = 120, height = 34, win_type = 1, win = title, id = id, align = 1})
end

function closeSign()
  if SIGN ~= nil then
    game.removeComponent(SIGN)
    SIGN = nil
  end
end

-- show the characters gStory put at this level beside the player
function showPeople()
  local me = game.getPlayer()
  local pid = game.getInfo(me).id
  game.show(me, 0, 120, 300)
  local x = 50
  for i = 0, 5 do
    local a = game.getActor(i)
    if a ~= nil and game.getInfo(a).zone == LEVEL and game.getInfo(a).id ~= pid then
      game.show(a, 0, x, 300)
      x = x + 140
    end
  end
end

-- rows of the location menu (ShopMenu): [1] text, [2] type, then per type
function activity(name, cost, changes, rest)
  -- type 0: [3] portrait sprite for DialogBox, [4] {stat, amount, limit} rows;
  -- [5] the cash it costs, [6] true when it may be done tired (both read by actionCheck only)
  local rows = {}
  for i = 1, #changes do
    rows[i] = changes[i]
  end
  if cost > 0 then
    rows[#rows + 1] = {18, 0 - cost, 0}
  end
  return {name, 0, playerSprite(), rows, cost, rest}
end

function leaveRow()
  return {"离开", 1}
end

function showMenu(rows)
  closeSign()
  MENU = rows
  game.storyChoices(rows)
end

-- the menu the fire key brings back (after a story ends on a dialog that does not leave)
function setMenu(rows)
  MENU = rows
end

-- a random item of ITEMS (global.lua) into the bag, with a tip; nothing when there is none
function giveItem()
  if ITEMS == nil or #ITEMS == 0 then
    return
  end
  local row = ITEMS[math.random(#ITEMS)]
  game.addItems({row[1]}) -- its tip lists what was added
end

-- the event handler every level uses: e 6 a dialog closed, e 5 a key the level got
function levelEvent(e, a, b)
  if e == 6 then
    if WAIT_DIALOG then
      WAIT_DIALOG = false
      step()
    end
  elseif e == 5 then
    -- fire with nothing else shown: the location menu again
    if a == 0 and (b == 2 or b == 53) and not busy() and MENU ~= nil then
      showMenu(MENU)
    end
  end
end

-- ---------------------------------------------------------------- UI called by the Java

-- GameTitleScreen.setData
function gameTitle(screen)
  return {text = "星途之路", image = "I_Title.png"}
end

-- PopupDialog.loadConfig: mode 0 main menu, 1 in-game menu.
-- The order follows PopupDialog.handleKey: mode 0 new game, continue, more games, sound, help,
-- about, exit; mode 1 resume, sound, help, back to the main menu, exit.
function gameMenu(menu, mode)
  local names
  if mode == 0 then
    names = {"新游戏", "继续游戏", "更多游戏", "声音设置", "游戏帮助", "关于", "退出游戏"}
  else
    names = {"继续游戏", "声音设置", "游戏帮助", "返回主菜单", "退出游戏"}
  end
  local height = 30
  local t = {
    x = 120,
    y = 160 - #names * height / 2 + 10,
    height = height,
    bartype = 2,
    bar = "I_Menu.xani",
    ItemColor = 0xFFFFFF,
    ItemChoseColor = 0xFFFF00,
    align = 1,
  }
  for i = 1, #names do
    t[i] = {name = names[i], barid = 18, selected = 19}
  end
  return t
end

-- GameScreen(0): the nine system menu rows {normal animation, selected animation}
-- (shop, profile, friends, works, schedule, items, charm, trend, save); GameScreen draws no text for
-- them, so each row's label is drawn in its two parts of I_Menu.png
function gameSystem(screen)
  local t = {icon_file = "I_Menu.xani"}
  for i = 1, 9 do
    t[i] = {i * 2 - 2, i * 2 - 1}
  end
  return t
end

-- MapScene.loadMap: [1] the locations, [2] their names, [3] the map picture (480x480)
function gameMap(scene)
  MAP = scene
  IN_LEVEL = false
  MENU = nil
  STORY = nil
  local points = {
    point_file = "I_MapPoint.xani",
    selected_id = 6,
    {id = 0, x = 80, y = 90, ani_id = 0},
    {id = 1, x = 330, y = 70, ani_id = 1},
    {id = 2, x = 210, y = 230, ani_id = 2},
    {id = 3, x = 410, y = 260, ani_id = 3},
    {id = 4, x = 100, y = 390, ani_id = 4},
    {id = 5, x = 340, y = 420, ani_id = 5},
  }
  local names = {"家", "艺术学院", "商业街", "公园", "电视台", "咖啡厅"}
  return {points, names, "I_Map.png"}
end

-- ExitMenu: mode 0 "exit?" (left: yes, go on to mode 1; right: back),
-- mode 1 "more games?" (left: yes, right: no; both quit)
function gameExit(menu, mode)
  local w, h = game.getDeviceInfo()
  local text, left, right
  if mode == 0 then
    text = "确定要退出游戏吗？"
    left = "是"
    right = "返回"
  else
    text = "是否访问更多精彩游戏？"
    left = "是"
    right = "否"
  end
  game.addComponent(menu, {x = 0, y = 0, width = w, height = h, win_type = 0, id = 0})
  game.addComponent(menu, {x = 20, y = h / 2 - 40, width = w - 40, height = 80, win_type = 1, win = text, id = 1, align = 1})
  game.addComponent(menu, {x = 0, y = h - 26, width = 64, height = 26, win_type = 0, win = left, id = 2, align = 0})
  game.addComponent(menu, {x = w - 64, y = h - 26, width = 64, height = 26, win_type = 0, win = right, id = 3, align = 2})
end

-- the map is shown (after a day passed, or at a new game): put the characters somewhere
function gStory()
  local d = game.getDateTime()
  local me = game.getPlayer()
  local pid = game.getInfo(me).id
  for i = 0, 5 do
    local a = game.getActor(i)
    if a ~= nil then
      local info = game.getInfo(a)
      local zone = -1
      -- story state 2: removed by a story (game.die), never placed again
      if info.id ~= pid and game.getStoryState(a) ~= 2 then
        if game.getStoryState(a) == 1 then
          -- invited: waits at the cafe
          zone = 5
        elseif mod(i + d.day, 3) ~= 0 then
          zone = mod(i * 2 + d.day + d.week, 6)
        end
      end
      game.locate(a, zone)
    end
  end
  if not hasFlag(6) then
    setFlag(6)
    local line = GREETING
    if line == nil then
      line = "我是@player，从今天起，我要成为超级巨星！"
    end
    game.dialog(me, line)
  end
end

-- talk with a character: n 0..2 from the friends page (phone), 3..5 in person at a location
function interactive(actor, n)
  local me = game.getPlayer()
  local info = game.getInfo(actor)
  if n == 0 then
    -- phone call
    game.friendliness(actor, {{40, 3}, {80, 2}, {100, 1}})
  elseif n == 1 then
    -- text message
    game.addProps(me, {{20, 1, actor}})
  elseif n == 2 then
    -- ask to meet at the cafe
    game.setStoryState(actor, 1)
    say_tip(info.name .. "答应在咖啡厅和你见面。")
  elseif n == 3 then
    run(function()
      if info.friend >= 60 then
        say(actor, "@player，见到你真好！最近怎么样？")
      else
        say(actor, "你好，@player。")
      end
      say(me, "还不错，一起加油吧！")
      game.setStoryState(actor, 0)
      game.friendliness(actor, {{30, 4}, {70, 2}, {100, 1}})
    end)
  elseif n == 4 then
    run(function()
      say(me, "这是送给你的小礼物。")
      say(actor, "哇，谢谢你！")
      game.setStoryState(actor, 0)
      game.friendliness(actor, {{50, 8}, {100, 4}})
    end)
  else
    run(function()
      game.show(actor, 2, 60, 300)
      game.show(me, 2, 180, 300)
      game.flash(0xFFFFFF, 3)
      say(actor, "来，一起笑一个！")
      game.hide(actor)
      game.show(me, 0, 120, 300)
      game.addProps(me, {{20, 3, actor}, {15, 20}})
    end)
  end
end

-- ShopMenu type 0 row i (1-based in MENU): may it be done now?
function actionCheck(i)
  if MENU == nil or MENU[i] == nil then
    return true
  end
  local row = MENU[i]
  local info = game.getInfo(game.getPlayer())
  local cost = row[5]
  if cost == nil then
    cost = 0
  end
  if info.cash < cost then
    game.tip("现金不够，需要" .. cost .. "元。")
    return false
  end
  if info.fati >= 500 and row[6] ~= true then
    game.tip("太疲劳了，先休息一下吧。")
    return false
  end
  return true
end
