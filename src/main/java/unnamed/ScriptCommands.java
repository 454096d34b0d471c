/*
 * Exposes the game's script commands as a table named game in the dispatcher's globals. Each entry
 * is a ScriptCommands object that holds its index into commandNames. register must run first: it
 * builds the shared instances once and fills the table. A script call then reaches resolve, which
 * switches on the index, reads arguments from the call frame's slots, acts on GameCore and its top
 * or current scene, and pushes any results. The int returned is the number of values pushed.
 * Static helpers apply stat and item changes, pass the day and build screen effects from a
 * settings table.
 */
package unnamed;

import java.util.Calendar;

public final class ScriptCommands implements ValueResolver {

    private static final String[] commandNames;
    /**
     * Built lazily with one object per command name, so instances[i] always carries index i.
     */
    private static ScriptCommands[] instances;
    private int index;

    static {
        // All 29 slots are filled, some out of order (4 after 6, 20 after 21, 27 after 28). A slot
        // number is also the case number in resolve, so a name and its case must move together.
        String[] names = new String[29];
        commandNames = names;

        names[0] = "wait";
        names[1] = "dialog";

        names[2] = "getActor";
        names[3] = "getInfo";
        names[5] = "getPlayer";
        names[6] = "addItems";
        names[4] = "addProps";

        names[7] = "storyChoices";

        names[8] = "addComponent";
        names[9] = "removeComponent";

        names[10] = "getDeviceInfo";
        names[11] = "loadSound";
        names[12] = "setStoryState";
        names[13] = "getStoryState";
        names[14] = "getDateTime";

        names[15] = "dayPassed";

        names[16] = "save";
        names[17] = "exit";

        names[18] = "setBg";
        names[19] = "tip";
        names[21] = "show";
        names[20] = "hide";
        names[22] = "friendliness";
        names[23] = "locate";
        names[24] = "die";
        names[25] = "shake";
        names[26] = "flash";
        names[28] = "setWinEffect";
        names[27] = "sceneEffect";        
    }

    private ScriptCommands(int i) {
        index = i;
    }

    /**
     * Index 0, for example, gives "game.wait".
     */
    public final String toString() {
        if (index < commandNames.length) {
            return new StringBuffer().append("game.").append(commandNames[index]).toString();
        } else {
            return super.toString();
        }
    }

    public static void register(EventDispatcher dispatcher) {
        // Must come before the loop so that instances[i] exists for every name.
        initInstances();
        DataTable gameTable = new DataTableImpl();
        dispatcher.getGlobals().put("game", gameTable);
        for (int i = 0; i < commandNames.length; i++) {
            gameTable.put(commandNames[i], instances[i]);
        }
    }

    /**
     * Synchronized so that concurrent first calls create a single shared array.
     */
    private static synchronized void initInstances() {
        if (instances == null) {
            int commands = commandNames.length;
            instances = new ScriptCommands[commands];
            for (int i = 0; i < commands; i++) {
                instances[i] = new ScriptCommands(i);
            }
        }
    }

    /**
     * length is the number of arguments the script passed, read from slots 0 upward. Several
     * commands use it to choose between a short and a long form. The return value is the count of
     * values pushed onto the frame, 0 when the command yields nothing.
     */
    public final int resolve(CallFrame callFrame, int length) {
        GameCore core;
        LevelScreen levelScreen;

        switch (index) {
            case 0: // wait(coroutine, event)
            {
                // Slot 0 must be a Frame. The event number is stored on it and the frame is handed
                // to the core as the pending callback; nothing is pushed.
                core = GameCore.getInstance();
                Frame frame = (Frame) callFrame.getSlot(0);
                frame.setWaitEvent((int) Values.toLong(callFrame.getSlot(1)).longValue());
                core.setPendingCallback(frame);
                return 0;
            }
            case 1: // dialog(actor, text)
            {
                String content;
                Actor actor = null;
                // With a single argument the actor stays null and the text comes from slot 0.
                if (length > 1) {
                    actor = (Actor) callFrame.getSlot(0);
                    content = Values.toText(callFrame.getSlot(1));
                } else {
                    content = Values.toText(callFrame.getSlot(0));
                }

                ChatPanel panel = new ChatPanel(actor, content);
                ScreenListener topWidget = GameCore.getInstance().getTopScene();
                if (topWidget != null) {
                    topWidget.addChild(panel);
                }
                // The panel is pushed even when there is no top scene to attach it to.
                callFrame.push(panel);
                return 1;
            }
            case 2: // getActor(index)            
            {
                int actorIndex = (int) Values.toLong(callFrame.getSlot(0)).longValue();
                Actor[] actors = GameCore.getInstance().actors;
                // An index at or past the end of the actor array returns with nothing pushed.
                if (actorIndex >= actors.length) {
                    return 0;
                }
                callFrame.push(actors[actorIndex]);
                return 1;
            }
            case 3: // getInfo(actor)            
            {
                // The common fields apply to any actor. The extra fields below are added only for
                // UnitData.
                Actor actor = (Actor) callFrame.getSlot(0);
                DataTable info = new DataTableImpl();

                info.put("id", new Long(actor.getKind()));
                info.put("name", actor.getName());
                info.put("friend", new Long(actor.getFriendliness()));
                info.put("zone", new Long(actor.getZone()));

                if (actor instanceof UnitData) {
                    UnitData unit = (UnitData) actor;

                    info.put("sex", new Long(unit.getSex()));
                    info.put("age", new Long(unit.getAge()));

                    DataTable birth = new DataTableImpl();
                    // The birthday is read as "month/day": "3/14" gives slash 1, month 3 and day
                    // 14.
                    int slash = unit.getBirthday().indexOf("/");
                    int month = Integer.parseInt(unit.getBirthday().substring(0, slash));
                    int day = Integer.parseInt(unit.getBirthday().substring(slash + 1));

                    birth.put("month", new Long(month));
                    birth.put("day", new Long(day));
                    info.put("birth", birth);

                    info.put("bloodtype", unit.getBloodType());

                    // The key order does not follow stat order. Stats 0–7 come first, then 16–19,
                    // then 8–15.
                    info.put("acting", new Long(unit.getStat(0)));
                    info.put("singing", new Long(unit.getStat(1)));
                    info.put("eloq", new Long(unit.getStat(2)));
                    info.put("depo", new Long(unit.getStat(3)));
                    info.put("bril", new Long(unit.getStat(4)));
                    info.put("conf", new Long(unit.getStat(5)));
                    info.put("fame", new Long(unit.getStat(6)));
                    info.put("pop", new Long(unit.getStat(7)));
                    info.put("pres", new Long(unit.getStat(16)));
                    info.put("fati", new Long(unit.getStat(17)));
                    info.put("cash", new Long(unit.getStat(18)));
                    info.put("savings", new Long(unit.getStat(19)));

                    info.put("affi", new Long(unit.getStat(8)));
                    info.put("sexy", new Long(unit.getStat(9)));
                    info.put("act", new Long(unit.getStat(10)));
                    info.put("humor", new Long(unit.getStat(11)));
                    info.put("vill", new Long(unit.getStat(12)));
                    info.put("rebe", new Long(unit.getStat(13)));
                    info.put("inte", new Long(unit.getStat(14)));
                    info.put("topic", new Long(unit.getStat(15)));
                }

                callFrame.push(info);
                return 1;
            }
            // Both helpers push nothing and return 0.
            case 4: // addProps(unit, changes)
                return applyChanges(callFrame);
            case 5: // getPlayer()
                callFrame.push(GameCore.getInstance().getPlayerData().getStats());
                return 1;
            case 6: // addItems(list)
                return addItemList(callFrame);
            case 7: // storyChoices(choices)
            {
                core = GameCore.getInstance();
                ScreenListener topWidget = core.getTopScene();

                // The choices table is passed straight to ShopMenu. The command shows it only when
                // a top scene exists and pushes nothing.
                DataTable items = (DataTable) callFrame.getSlot(0);
                if (topWidget != null) {
                    topWidget.addChild(new ShopMenu(items, topWidget));
                }
                return 0;
            }
            case 8: // addComponent(parent, info)
            {
                ScreenListener parent;
                DataTable info;
                // With one argument the top scene is the parent and slot 0 holds the settings
                // table.
                if (length == 1) {
                    parent = GameCore.getInstance().getTopScene();
                    info = (DataTable) callFrame.getSlot(0);
                } else {
                    parent = (ScreenListener) callFrame.getSlot(0);
                    info = (DataTable) callFrame.getSlot(1);
                }
                // A missing parent or table returns with nothing pushed.
                if (parent == null || info == null) {
                    return 0;
                }

                WindowComponent component;
                if (info == null) {
                    component = null;
                } else {
                    // align and id default to 0 when absent. x, y, width, height and win_type are
                    // read without a check.
                    int id = 0;
                    int align = 0;
                    int x = (int) Values.toLong(info.get("x")).longValue();
                    int y = (int) Values.toLong(info.get("y")).longValue();
                    int width = (int) Values.toLong(info.get("width")).longValue();
                    int height = (int) Values.toLong(info.get("height")).longValue();
                    int winType = (int) Values.toLong(info.get("win_type")).longValue();
                    Object value = info.get("align");
                    if (value != null) {
                        align = (int) Values.toLong(value).longValue();
                    }
                    Object win = info.get("win");
                    value = info.get("id");
                    if (value != null) {
                        id = (int) Values.toLong(value).longValue();
                    }
                    component = new WindowComponent(x, y, width, height, winType, win, id, align);
                }
                if (component != null) {
                    parent.addChild(component);
                }
                callFrame.push(component);
                return 1;
            }
            case 9: // removeComponent(parent, comp)
            {
                ScreenListener parent;
                ScreenListener child;
                // Same argument forms as addComponent; nothing is pushed.
                if (length == 1) {
                    parent = GameCore.getInstance().getTopScene();
                    child = (ScreenListener) callFrame.getSlot(0);
                } else {
                    parent = (ScreenListener) callFrame.getSlot(0);
                    child = (ScreenListener) callFrame.getSlot(1);
                }
                if (parent != null) {
                    parent.removeChild(child);
                }
                return 0;
            }
            case 10: // getDeviceInfo(): screen width and height
                // Pushes the fixed screen size as two values, width first, so the script receives
                // two results.
                callFrame.push(new Long(240));
                callFrame.push(new Long(320));
                return 2;
            case 11: // loadSound(file)
            {
                // The file is played immediately through the sound manager; nothing happens if the
                // core has none.
                String file = Values.toText(callFrame.getSlot(0));
                SoundManager sound = GameCore.getInstance().getSoundManager();
                if (sound != null) {
                    sound.playSound(file);
                }
                return 0;
            }
            case 12: // setStoryState(actor, newState)
            {
                // In the two-argument form, a UnitData first argument stores the state on the
                // unit, truncated to a byte. Any other first argument is taken as a number
                // indexing the core's flag bytes.
                if (length >= 2) {
                    Object actor = callFrame.getSlot(0);
                    if (actor instanceof UnitData) {
                        UnitData unit = (UnitData) callFrame.getSlot(0);
                        unit.setStoryState((byte) Values.toLong(callFrame.getSlot(1)).longValue());
                    } else {
                        int actorId = (int) Values.toLong(actor).longValue();
                        int newState = (int) Values.toLong(callFrame.getSlot(1)).longValue();
                        GameCore.getInstance().setFlagByte(actorId, newState);
                    }
                } else {
                    // setStoryState(newState)
                    int newState = (int) Values.toLong(callFrame.getSlot(0)).longValue();
                    GameCore.getInstance().setFlagByte(0, newState);
                }
            }
            return 0;
            case 13: // getStoryState(id)
            {
                int status;
                // Mirrors setStoryState: a UnitData reads the unit, a number reads that flag byte,
                // and no argument reads flag 0.
                if (length > 0) {
                    Object actor = callFrame.getSlot(0);
                    if (actor instanceof UnitData) {
                        UnitData unit = (UnitData) callFrame.getSlot(0);
                        status = unit.getStoryState();
                    } else {
                        int actorId = (int) Values.toLong(actor).longValue();
                        status = GameCore.getInstance().getFlagByte(actorId);
                    }
                } else {
                    // getStoryState()
                    status = GameCore.getInstance().getFlagByte(0);
                }

                callFrame.push(new Long(status));
            }
            return 1;
            case 14: // getDateTime()
            {
                core = GameCore.getInstance();
                Calendar calendar = core.getCalendar();
                DataTable date = new DataTableImpl();

                date.put("year", new Long(calendar.get(Calendar.YEAR)));
                // Calendar months start at 0, so 1 is added to give 1–12. The week entry keeps
                // Calendar's DAY_OF_WEEK numbering, 1 for Sunday through 7 for Saturday.
                date.put("month", new Long(calendar.get(Calendar.MONTH) + 1));
                date.put("day", new Long(calendar.get(Calendar.DAY_OF_MONTH)));
                date.put("week", new Long(calendar.get(Calendar.DAY_OF_WEEK)));

                callFrame.push(date);
            }
            return 1;
            case 15: // dayPassed()
            return passDay();
            case 16: // save(): true when saved
            {
                // Pushes true or false depending on whether saveGame reported success.
                callFrame.push(GameCore.getInstance().saveGame() ? Boolean.TRUE : Boolean.FALSE);
            }
            return 1;
            case 17: // exit
            {
                // Closes the current scene if there is one, then opens popup menu 0.
                core = GameCore.getInstance();
                levelScreen = core.getCurrentScene();
                if (levelScreen != null) {
                    levelScreen.close();
                }
                core.showPopupMenu(0);
            }
            return 0;
            case 18: // setBg(file, scale)
            {
                core = GameCore.getInstance();
                String file = Values.toText(callFrame.getSlot(0));
                boolean scale = false;
                // scale is optional and defaults to false. When given, it must be a Boolean.
                if (length > 1) {
                    scale = (Boolean) callFrame.getSlot(1);
                }
                ScreenListener topWidget = core.getTopScene();
                if (topWidget != null) {
                    // A LevelScreen on top gets a background. A MapScene gets an overlay, and
                    // scale is not used there.
                    if (topWidget instanceof LevelScreen) {
                        levelScreen = (LevelScreen) topWidget;
                        levelScreen.setBackground(file, scale);
                    } else if (topWidget instanceof MapScene) {
                        ((MapScene) topWidget).setOverlay(file);
                    }
                } else {
                    // With no top scene the current scene gets the background instead.
                    levelScreen = core.getCurrentScene();
                    if (levelScreen != null) {
                        levelScreen.setBackground(file, scale);
                    }
                }
            }
            return 0;
            case 19: // tip(text)
            {
                ScreenListener parent;
                String text;

                // Unlike most commands, the default parent here is the current scene, not the top
                // scene.
                if (length == 1) {
                    parent = GameCore.getInstance().getCurrentScene();
                    text = Values.toText(callFrame.getSlot(0));
                } else {
                    parent = (ScreenListener) callFrame.getSlot(0);
                    text = Values.toText(callFrame.getSlot(1));
                }
                if (parent == null || text == null) {
                    return 0;
                }

                TextPopup popup = new TextPopup(20,
                        106, text, null, null, 16187136);
                parent.addChild(popup);
            }
            return 0;
            case 20: // hide(actor)
            {
                Actor actor = (Actor) callFrame.getSlot(0);

                ScreenListener topWidget = GameCore.getInstance().getTopScene();

                // The actor is removed only when the top scene is a LevelScreen or a MapScene;
                // other scenes are left alone.
                if (topWidget != null) {
                    if (topWidget instanceof LevelScreen) {
                        ((LevelScreen) topWidget).removeActor(actor);
                    } else if (topWidget instanceof MapScene) {
                        ((MapScene) topWidget).removeActor(actor);
                    }
                }
            }
            return 0;
            case 21: // show(actor, state, x, y)
            {
                Actor actor = (Actor) callFrame.getSlot(0);
                int newState = (int) Values.toLong(callFrame.getSlot(1)).longValue();
                // The position is changed only in the four-argument form. The animation state is
                // always set.
                if (length >= 4) {
                    int x = (int) Values.toLong(callFrame.getSlot(2)).longValue();
                    int y = (int) Values.toLong(callFrame.getSlot(3)).longValue();
                    actor.setOffsetX(x);
                    actor.setOffsetY(y);
                }
                actor.setAnimation(newState);

                ScreenListener topWidget = GameCore.getInstance().getTopScene();

                if (topWidget != null) {
                    if (topWidget instanceof LevelScreen) {
                        ((LevelScreen) topWidget).addActor(actor);
                    } else if (topWidget instanceof MapScene) {
                        ((MapScene) topWidget).addActor(actor);
                    }
                }
            }
            return 0;
            case 22: // friendliness(actor, items)
            {
                Actor actor = (Actor) callFrame.getSlot(0);
                DataTable items = (DataTable) callFrame.getSlot(1);
                // The change comes back from raiseFriendliness. Because the test below is >= 0, a
                // zero change is shown as "+0".
                int change = actor.raiseFriendliness(items);

                ScreenListener topWidget = GameCore.getInstance().getTopScene();
                if (topWidget != null) {
                    StringBuffer msg = new StringBuffer();
                    msg.append(GameCore.getString(143));
                    msg.append("  ");
                    msg.append(actor.getName());
                    msg.append("  ");
                    msg.append(GameCore.getString(66));
                    msg.append("    ");
                    if (change >= 0) {
                        msg.append("+");
                    }
                    msg.append(change);
                    topWidget.addChild(new DialogBox(msg.toString(), true));
                }
            }
            return 0;
            case 23: // locate(actor, zone)
            {
                Actor actor = (Actor) callFrame.getSlot(0);
                int zone = (int) Values.toLong(callFrame.getSlot(1)).longValue();

                // The zone is stored as a byte, so values outside -128–127 wrap.
                actor.setZone((byte) zone);
            }
            return 0;
            case 24: // die(actor)
            {
                Actor actor = (Actor) callFrame.getSlot(0);
                actor.setRemoved(true);
            }
            return 0;
            case 25: // shake(duration, scale)
            {
                // With no arguments the default start is used. Otherwise both duration and scale
                // must be supplied.
                if (length == 0) {
                    BouncingSprite.start();
                } else {
                    int duration = (int) Values.toLong(callFrame.getSlot(0)).longValue();
                    int scale = (int) Values.toLong(callFrame.getSlot(1)).longValue();
                    BouncingSprite.launch(duration, scale);
                }
            }
            return 0;
            case 26: // flash(intervals, alpha)
            {
                int intervals = (int) Values.toLong(callFrame.getSlot(0)).longValue();
                int alpha = (int) Values.toLong(callFrame.getSlot(1)).longValue();
                FlashEffect.show(intervals, alpha);
            }
            return 0;
            case 27: // sceneEffect(parent, info)
            {
                ScreenListener parent;
                DataTable info;
                // Same argument forms as addComponent, but the object comes from createEffect and
                // is pushed.
                if (length == 1) {
                    parent = GameCore.getInstance().getTopScene();
                    info = (DataTable) callFrame.getSlot(0);
                } else {
                    parent = (ScreenListener) callFrame.getSlot(0);
                    info = (DataTable) callFrame.getSlot(1);
                }
                if (parent == null || info == null) {
                    return 0;
                }

                ScreenListener effect = createEffect(info);
                parent.addChild(effect);

                callFrame.push(effect);
            }
            return 1;
            case 28: // setWinEffect(parent, type, extra)
            {
                ScreenListener parent = (ScreenListener) callFrame.getSlot(0);
                byte kind = (byte) Values.toLong(callFrame.getSlot(1)).longValue();

                ScreenListener effect = new CellScreen(kind);
                // Kinds 21 and 22 need a third argument, a table with the five tick and Y keys.
                // Such an effect is added hidden.
                if (kind == 22 || kind == 21) {
                    DataTable info = (DataTable) callFrame.getSlot(2);
                    int from = (int) Values.toLong(info.get("startY")).longValue();
                    int to = (int) Values.toLong(info.get("endY")).longValue();
                    int brightFrames = (int) Values.toLong(info.get("brightTick")).longValue();
                    int darkFrames = (int) Values.toLong(info.get("darkTick")).longValue();
                    int shadeFrames = (int) Values.toLong(info.get("shadeTick")).longValue();

                    effect.setVisible(false);
                    ((CellScreen) effect).setFadeTicks(from, to,
                            brightFrames, darkFrames, shadeFrames);
                }
                parent.addChild(effect);
            }
            return 0;
            default:
                return 0;
        }
    }

    /**
     * changes is a 1-based list. Each entry is itself a list of stat, change and, for stat 20, an
     * actor. Every entry adds one line to a summary that is shown in a dialog on the top scene.
     */
    private static int applyChanges(CallFrame callFrame) {
        UnitData unit = (UnitData) callFrame.getSlot(0);
        DataTable changes = (DataTable) callFrame.getSlot(1);
        StringBuffer info = new StringBuffer();

        for (int i = 1; i <= changes.size(); i++) {
            DataTable entry = (DataTable) changes.get(i);
            int stat = (int) Values.toLong(entry.get(1)).longValue();
            int change = (int) Values.toLong(entry.get(2)).longValue();

            if (i != 1) {
                info.append("\n");
            }
            // Stat 20 is not a unit stat. It adds the change to the friendliness of the actor in
            // the entry's third element.
            if (stat == 20) {
                Actor toUpdate = (Actor) entry.get(3);
                if (toUpdate != null) {
                    toUpdate.setFriendliness(toUpdate.getFriendliness() + change);
                    info.append(GameCore.getString(143));
                    info.append("  ");
                    info.append(toUpdate.getName());
                    info.append("  ");
                    info.append(GameCore.getString(66));
                    info.append("    ");
                    if (change >= 0) {
                        info.append("+");
                    }
                    info.append(change);
                }
            } else {
                // Stats 8–15 go through addSlotValue. Every other stat is read, summed and written
                // back with setStat.
                if (stat >= 8 && stat <= 15) {
                    unit.addSlotValue(stat, change);
                } else {
                    unit.setStat(stat, unit.getStat(stat) + change);
                }
                // Each label is string 20 + stat, so stat 3 uses string 23. Here "+" is added only
                // for positive changes, so a zero shows as "0".
                info.append(GameCore.getString(20 + stat));
                info.append("：");
                if (change > 0) {
                    info.append("+");
                }
                info.append(change);
            }
        }

        ScreenListener topWidget = GameCore.getInstance().getTopScene();
        if (topWidget != null) {
            topWidget.addChild(new DialogBox(info.toString(), false));
        }
        return 0;
    }

    /**
     * Has an effect only when the top scene is a LevelScreen, which is left, or a MapScene, which
     * is restarted. Otherwise it does nothing. Returns 0 because it pushes nothing.
     */
    public static int passDay() {
        GameCore core = GameCore.getInstance();
        ScreenListener topWidget = core.getTopScene();
        if (topWidget instanceof LevelScreen) {
            ((LevelScreen) topWidget).leaveLevel(true);
        } else if (topWidget instanceof MapScene) {
            ((MapScene) topWidget).begin(true);
        }
        return 0;
    }

    private static int addItemList(CallFrame callFrame) {
        DataTable items = (DataTable) callFrame.getSlot(0);
        GameProgress playData = GameCore.getInstance().getPlayerData();
        if (items == null || playData == null) {
            return 0;
        }

        // The list holds item ids at 1-based positions. Each id adds one of that item to the
        // player's data.
        int size = items.size();
        Item item;
        StringBuffer text = new StringBuffer();
        text.append(GameCore.getString(199));
        for (int i = 1; i <= size; i++) {
            int id = (int) Values.toLong(items.get(i)).longValue();
            item = Item.loadItem(id);
            playData.addItem(item, 1);
            text.append(item.getName());
            // Names are joined with a full-width comma after the heading from string 199. Ids 5
            // and 9, for example, give the heading, name 5, "，", then name 9.
            if (i < size) {
                text.append("，");
            }
        }

        // The popup is attached to the current scene, not the top scene.
        ScreenListener parent = GameCore.getInstance().getCurrentScene();
        if (parent != null) {
            parent.addChild(new TextPopup(20, 106, text.toString(), null, null, 16187136));
        }
        return 0;
    }

    public static ScreenListener createEffect(DataTable info) {
        if (info == null) {
            return null;
        }

        Object value;
        // The effect number picks the type, 0 to 4. Any other number leaves comp null and null is
        // returned. For types 0–3 every other key is optional.
        int effect = (int) Values.toLong(info.get("effect")).longValue();
        BaseScreen comp = null;

        switch (effect) {
            case 0: // WIND
            {
                comp = new WindEffect(240,
                        320);
                value = info.get("wind");
                if (value != null) {
                    ((WindEffect) comp).setWind(
                            (int) Values.toLong(value).longValue());
                }
                value = info.get("color");
                if (value != null) {
                    ((WindEffect) comp).setColor(
                            (int) Values.toLong(value).longValue());
                }
                value = info.get("freq");
                if (value != null) {
                    ((WindEffect) comp).setFrequency(
                            (int) Values.toLong(value).longValue());
                }
            }
            break;
            case 1: // COLOR
            {
                comp = new ColorEffect(240,
                        320);
                value = info.get("color");
                if (value != null) {
                    ((ColorEffect) comp).setColor(
                            (int) Values.toLong(value).longValue());
                }
                value = info.get("freq");
                if (value != null) {
                    ((ColorEffect) comp).setFrequency(
                            (int) Values.toLong(value).longValue());
                }
            }
            break;
            case 2: // PULSE
            {
                comp = new PulseEffect(240,
                        320);
                value = info.get("color");
                if (value != null) {
                    ((PulseEffect) comp).setColor(
                            (int) Values.toLong(value).longValue());
                }
                value = info.get("freq");
                if (value != null) {
                    ((PulseEffect) comp).setFrequency(
                            (int) Values.toLong(value).longValue());
                }
            }
            break;
            case 3: // PARTICLE
            {
                comp = new ParticleEffect(240,
                        320);
                value = info.get("color");
                if (value != null) {
                    ((ParticleEffect) comp).setColor(
                            (int) Values.toLong(value).longValue());
                }
                // For particles, freq sets the particle count, so a value of 3 gives 48 particles.
                value = info.get("freq");
                if (value != null) {
                    ((ParticleEffect) comp).setParticleCount(
                            (int) Values.toLong(value).longValue());
                }
            }
            break;
            case 4: // ANIMATION
            {
                // For animation, every key is required. The 1-based actions list is copied into a
                // 0-based byte array.
                String anim = Values.toText(info.get("animation"));
                int count = (int) Values.toLong(info.get("count")).longValue();
                boolean isUp = (Boolean) info.get("up");
                DataTable actionList = (DataTable) info.get("actions");
                byte[] actions = new byte[actionList.size()];
                for (int i = 1; i <= actionList.size(); i++) {
                    actions[i - 1] = (byte) Values.toLong(actionList.get(i)).longValue();
                }
                comp = new AnimationEffect(anim, count, actions, isUp);
            }
            break;
        }
        return comp;
    }
}
