-- actor1.lua: run once when character 1 is chosen as the player.
-- The first words on the map (gStory) and a clean personal story state.
GREETING = "我叫@player，唱歌是我最大的爱好，总有一天我要开自己的演唱会！"
game.setStoryState(game.getPlayer(), 0)
