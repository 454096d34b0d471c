-- actor0.lua: run once when character 0 is chosen as the player.
-- The first words on the map (gStory) and a clean personal story state.
GREETING = "我是@player，从小就梦想站上舞台。从今天起，我要成为超级巨星！"
game.setStoryState(game.getPlayer(), 0)
