-- actor2.lua: run once when character 2 is chosen as the player.
-- The first words on the map (gStory) and a clean personal story state.
GREETING = "@player来了！演戏、唱歌、主持，我样样都要学！"
game.setStoryState(game.getPlayer(), 0)
