-- level3.lua: the park. Jogging, a walk, street performance; on weekends something to find.

event = function(e, a, b)
  levelEvent(e, a, b)
end

story = function()
  run(function()
    enterLevel(3, "公园")
    game.sceneEffect({effect = 4, animation = "E_Petal.xani", count = 8, up = false, actions = {0, 1}})
    showPeople()
    local me = game.getPlayer()
    if not hasFlag(3) then
      setFlag(3)
      say(nil, "公园里花瓣飘落，空气清新，是放松心情的好地方。")
    end
    local d = game.getDateTime()
    if (d.week == 1 or d.week == 7) and math.random(2) == 1 then
      say(me, "咦，草地上好像有什么东西？")
      giveItem()
    end
    showMenu({
      activity("晨跑", 0, {{3, 2, 999}, {10, 15, 0}, {17, 30, 1000}}),
      activity("散步", 0, {{16, -60, 0}, {17, -20, 0}}, true),
      activity("街头表演", 0, {{5, 3, 999}, {6, 2, 999}, {11, 10, 0}, {17, 50, 1000}}),
      leaveRow(),
    })
  end)
end
