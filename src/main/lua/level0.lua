-- level0.lua: home. Study, rest, a free day, save, back to the main menu.

event = function(e, a, b)
  levelEvent(e, a, b)
end

local function homeMenu()
  showMenu({
    activity("读书学习", 0, {{14, 20, 0}, {4, 1, 999}, {17, 20, 1000}}),
    activity("练习口才", 0, {{2, 3, 999}, {17, 30, 1000}}),
    activity("睡个好觉", 0, {{17, -150, 0}, {16, -80, 0}}, true),
    leaveRow(),
  })
end

story = function()
  run(function()
    enterLevel(0, "我的家")
    showPeople()
    local me = game.getPlayer()
    if not hasFlag(0) then
      setFlag(0)
      game.sceneEffect({effect = 2, color = 0x8080FF, freq = 3})
      say(me, "这里就是我的小窝，虽然不大，却很温馨。")
      say(nil, "在家里可以学习和休息，也可以保存进度。")
    end
    local c = choose({"在家活动", "休息一天", "保存进度", "保存并回主菜单"})
    if c == 1 then
      closeSign()
      say(me, "今天什么也不做，好好休息一天吧。")
      game.dayPassed()
    elseif c == 2 then
      game.tip(game.save() and "进度已保存。" or STR[171])
      homeMenu()
    elseif c == 3 then
      if game.save() then
        game.exit()
      else
        game.tip(STR[171])
        homeMenu()
      end
    else
      homeMenu()
    end
  end)
end
