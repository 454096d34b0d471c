-- level5.lua: the cafe. Coffee, chatting, reading; an invited friend waits here.

event = function(e, a, b)
  levelEvent(e, a, b)
end

local function rows()
  return {
    activity("喝咖啡", 30, {{16, -40, 0}}, true),
    activity("和客人聊天", 0, {{2, 3, 999}, {11, 15, 0}, {17, 10, 1000}}),
    activity("看书", 0, {{14, 20, 0}, {4, 1, 999}, {17, 10, 1000}}),
    leaveRow(),
  }
end

story = function()
  run(function()
    enterLevel(5, "咖啡厅")
    game.setWinEffect(SIGN, 19)
    showPeople()
    local me = game.getPlayer()
    -- a friend the player invited (interactive n 2) waits here
    for i = 0, 5 do
      local a = game.getActor(i)
      if a ~= nil and game.getInfo(a).zone == 5 and game.getStoryState(a) == 1 then
        say(a, "@player，你来啦！我等你好一会儿了。")
        say(me, "不好意思，路上有点堵。")
        say(a, "下次再一起喝咖啡吧，拜拜！")
        game.setStoryState(a, 0)
        game.setWinEffect(SIGN, 20)
        game.hide(a)
        game.locate(a, -1)
        setMenu(rows())
        game.addProps(me, {{20, 5, a}, {8, 20}})
        return
      end
    end
    if not hasFlag(5) then
      setFlag(5)
      local tint = game.sceneEffect({effect = 1, color = 0xFFC080, freq = 10})
      say(nil, "咖啡厅里飘着浓浓的咖啡香，是放松和结交朋友的好地方。")
      game.removeComponent(tint)
    end
    showMenu(rows())
  end)
end
