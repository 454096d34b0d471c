-- actor3.lua: run once when character 3 is chosen as the player.
-- The first words on the map (gStory) and a clean personal story state.
GREETING = "我是@player。只要努力，梦想一定会实现。"
game.setStoryState(game.getPlayer(), 0)
