-- level2.lua: the shopping street. Shop, bank, a part-time job, shopping.

event = function(e, a, b)
  levelEvent(e, a, b)
end

story = function()
  run(function()
    enterLevel(2, "商业街")
    game.sceneEffect({effect = 0, wind = 2, color = 0xFFFFFF, freq = 4})
    showPeople()
    if not hasFlag(2) then
      setFlag(2)
      say(nil, "商业街人来人往，可以购物、打工，银行也在这里。")
    end
    showMenu({
      {"商店", 2},
      {"存款", 3},
      {"取款", 4},
      activity("打工", 0, {{18, 300, 99999}, {17, 60, 1000}, {16, 20, 1000}}),
      activity("逛街", 50, {{16, -60, 0}, {9, 10, 0}}, true),
      leaveRow(),
    })
  end)
end
