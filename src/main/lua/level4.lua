-- level4.lua: the TV station. The first audition, a rival's scandal, watching and auditions.

event = function(e, a, b)
  levelEvent(e, a, b)
end

local function rows()
  return {
    activity("观摩录影", 0, {{4, 3, 999}, {17, 20, 1000}}),
    activity("参加试镜", 0, {{0, 3, 999}, {6, 3, 999}, {17, 50, 1000}, {16, 30, 1000}}),
    leaveRow(),
  }
end

-- the first character who is not the player
local function pickRival()
  local pid = game.getInfo(game.getPlayer()).id
  for i = 0, 5 do
    local a = game.getActor(i)
    if a ~= nil and game.getInfo(a).id ~= pid then
      return a
    end
  end
  return nil
end

story = function()
  run(function()
    enterLevel(4, "电视台")
    -- studio spotlights under the sign
    game.setWinEffect(SIGN, 21, {startY = 64, endY = 110, brightTick = 8, darkTick = 8, shadeTick = 4})
    showPeople()
    local me = game.getPlayer()
    if not hasFlag(4) then
      setFlag(4)
      say(nil, "导演：下一位试镜的，上来吧！")
      game.flash(0xFFFFFF, 3)
      local c = choose({"认真演一段", "即兴发挥"})
      if c == 0 then
        say(me, "（深呼吸……）")
        say(nil, "导演：基本功不错，继续努力！")
        setMenu(rows())
        game.addProps(me, {{8, 30}})
      else
        game.shake(8, 4)
        say(nil, "导演：哈哈，有意思！你很有个性！")
        setMenu(rows())
        game.addProps(me, {{13, 30}})
      end
      return
    end
    if not hasFlag(7) then
      local rival = pickRival()
      if rival ~= nil then
        setFlag(7)
        local name = game.getInfo(rival).name
        -- the lights go dim for the bad news
        game.setWinEffect(SIGN, 22, {startY = 0, endY = 250, brightTick = 4, darkTick = 12, shadeTick = 6})
        game.show(rival, 3, 50, 300)
        say(rival, "@player……我的绯闻被记者拍到了，怎么办……")
        local c = choose({"帮" .. name .. "保密", "把消息告诉记者"})
        if c == 0 then
          say(rival, "谢谢你，我不会忘记的。")
          game.hide(rival)
          setMenu(rows())
          game.addProps(me, {{20, 10, rival}})
        else
          game.shake(10, 5)
          game.flash(0xFFFFFF, 4)
          say(nil, "第二天，" .. name .. "的绯闻登上了娱乐头条。")
          say(rival, "我……我决定退出娱乐圈了。")
          game.hide(rival)
          game.die(rival)
          game.setStoryState(rival, 2)
          game.locate(rival, -1)
          setMenu(rows())
          game.addProps(me, {{15, 50}})
        end
        return
      end
    end
    showMenu(rows())
  end)
end
