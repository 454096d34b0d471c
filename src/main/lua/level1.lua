-- level1.lua: the art academy. Lessons that cost cash and raise the basic skills.

event = function(e, a, b)
  levelEvent(e, a, b)
end

story = function()
  run(function()
    enterLevel(1, "艺术学院")
    game.sceneEffect({effect = 3, color = 0xFFF080, freq = 20})
    showPeople()
    local me = game.getPlayer()
    if not hasFlag(1) then
      setFlag(1)
      say(nil, "王老师：欢迎来到艺术学院！想当明星，基本功最重要。")
      say(me, "请老师多多指教！")
      say(nil, "王老师：这个送给你，好好练习吧。")
      giveItem()
    end
    showMenu({
      activity("表演课", 200, {{0, 5, 999}, {17, 40, 1000}, {16, 10, 1000}}),
      activity("声乐课", 200, {{1, 5, 999}, {17, 40, 1000}, {16, 10, 1000}}),
      activity("形体课", 200, {{3, 5, 999}, {17, 50, 1000}}),
      activity("自习", 0, {{5, 2, 999}, {4, 1, 999}, {17, 30, 1000}}),
      leaveRow(),
    })
  end)
end
