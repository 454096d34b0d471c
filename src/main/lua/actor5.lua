-- actor5.lua: run once when character 5 is chosen as the player.
-- The first words on the map (gStory) and a clean personal story state.
GREETING = "我叫@player，虽然没有背景，但我有一颗想发光的心。"
game.setStoryState(game.getPlayer(), 0)
