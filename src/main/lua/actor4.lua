-- actor4.lua: run once when character 4 is chosen as the player.
-- The first words on the map (gStory) and a clean personal story state.
GREETING = "@player，出发！这座城市的舞台，我来了！"
game.setStoryState(game.getPlayer(), 0)
