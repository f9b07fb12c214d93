package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Drawable {
	public static GameScreen instance;
	private static Camera battle;
	public static Player player;
	public static Actor creature;
	private static boolean keepOnEnd;
	private static boolean clearOnEnd;
	public static byte state;
	private static byte lastState;
	private static Vector cachedSprites = new Vector();
	public static Vector items = new Vector();
	public static Vector monsters = new Vector();
	public static Vector buttons = new Vector();
	public static Vector effects = new Vector();
	public static Vector bossEventList = new Vector();
	public static String message = "";
	public static short selectedIndex2;
	public static Item2[] groups;
	public static Vector actors = new Vector();
	public static Vector buffList;
	public GameEvent activeMenu;
	private Vector activeItems;
	private Vector choices;
	private short delay;
	private byte cursor = 3;
	public static boolean hasSave;
	private short frameCount;
	private static byte mode;
	private int targetId;
	private long startTime;
	private Actor target;
	private short hurtDamage;
	private byte direction;
	private byte alpha;
	private String[] lines;
	private Image background;
	private String[] iconLabels;
	private String[] bottomLines;
	private int[] counters;
	private byte selectedIndex;
	private byte optionOffset;
	private Vector lines2;
	private String[] creditLines;
	private short descScroll = 0;
	private short descPageX = 0;
	private short descPageY = 0;
	private short descOffset;
	private short bottomY;
	public static boolean autoPlay;
	private Image background2;
	private String[] cursorLabels;
	private String[] captionLines;
	private byte captionOffset;
	private byte captionIndex;
	public static short cameraX;
	public static short cameraY;
	public static short cameraZoom;
	public static short cellHeight;
	private boolean closing;
	private boolean flashing;
	private boolean drawBackground;
	public boolean active;
	private String[] helpLines2;
	private short helpTextY;
	public static boolean bossEncountered;
	public boolean visible;
	public short[] cellLevels;
	private Animation cursorAnim;
	private short cursorW;
	private short cursorH;
	private short cursorX;
	private short cursorY;
	private short letterboxHeight;
	private short pivotY;

	// Runs each script event in order, dispatching on its type code.
	private void processEvents(Vector events) {
		if (events != null) {
			int size = events.size();

			for (int i = 0; i < size; i++) {
				GameEvent event = (GameEvent) events.elementAt(i);
				if (event != null) {
					// The flag is set before dispatch, so an event whose case changes state or
					// starts another list still counts as handled.
					event.processed = true;

					switch (event.type) {
						case 0:
							// Dialog events push the current state and switch to state 13. The
							// event stays in activeMenu, so the dialog screen knows which event it
							// is showing.
							DialogEvent dialog = (DialogEvent) event;
							activeMenu = dialog;
							target = dialog.actor;
							int id = dialog.speakerId;

							pushState(state);
							ItemInfo info = Actor.getInfo(id);
							String text = dialog.text;
							if (info != null) {
								// When the speaker has info, the speaker name and a full-width
								// colon are put in front of the text. For example, speaker name A
								// and text B give "A：B".
								text = info.name + "：" + text;
							}

							if (dialog.toggleFacing) {
								// This dereferences the result without a null check, so a dialog
								// that sets toggleFacing needs a speaker id that getStageByType
								// resolves.
								Actor stage = getStageByType(id);
								stage.setFlipped(!stage.isFlipped());
							}

							lines = Draw.wrap(text, Display.contentWidth, Display.width - 24, false);
							// The number of visible lines is capped at two. Five wrapped lines
							// give 2, and one wrapped line gives 1.
							if (lines.length > 2) {
								alpha = 2;
							} else {
								alpha = (byte) lines.length;
							}

							// Portraits are looked up only for ids below 14. For other ids,
							// background keeps its previous value.
							if (id < 14) {
								info = Actor.getInfo(id);
								if (info != null && info.portrait != null && !info.portrait.equals("")) {
									background = Draw.load(info.portrait);
								} else {
									background = null;
								}
							}

							direction = 0;
							// These start values are set before entering state 13, so the dialog's
							// animation fields begin in the same place every time.
							hurtDamage = -20;
							state = 13;
							break;
						case 2:
							CommandEvent command = (CommandEvent) event;
							activeMenu = command;
							// The command's flag is passed straight to switchScreen, together with
							// true.
							switchScreen(command.flag, true);
							break;
						case 3:
							SpriteEvent sprite = (SpriteEvent) event;
							activeMenu = sprite;
							byte byte1 = sprite.facing;
							short short1 = sprite.mapId;
							short short2 = sprite.x;
							short short3 = sprite.y;

							// The overlay flags are cleared before the quick map change, so no
							// fade or letterbox carries over into the new map.
							drawBackground = false;
							closing = false;
							flashing = false;
							enterMapQuick(short1, byte1, short2, short3);
							applyCommand(sprite);
							advance();
							break;
						case 4:
							StatEvent stat = (StatEvent) event;
							activeMenu = stat;
							short zoom = stat.zoom;
							short x = stat.x;
							short y = stat.y;

							cameraZoom = zoom;
							cameraX = x;
							cameraY = y;
							// Zoom and position are stored before the push, so state 18 reads the
							// new camera values on its first frame.
							pushState(state);
							state = 18;
							break;
						case 5:
							MenuEvent menu = (MenuEvent) event;
							activeMenu = menu;
							String menuText = menu.text;
							String[] options = menu.options;
							int[] values = menu.values;
							int menuId = menu.ownerId;

							pushState(state);
							iconLabels = Draw.wrap(menuText, Display.contentWidth, Display.width - 24, false);
							bottomLines = options;
							counters = values;
							selectedIndex = 0;
							optionOffset = -20;
							lines2 = new Vector();
							// Menu events can belong to a chapter or to an actor. The chapter list
							// is tried first, and the actor's events are the fallback. If neither
							// resolves, getStageByType's result is dereferenced.
							Chapter chapter = getEventById(menuId);
							if (chapter == null) {
								lines2 = getStageByType(menuId).events;
							} else {
								lines2 = chapter.events;
							}

							state = 21;
							break;
						case 6:
							CommandEvent cmd6 = (CommandEvent) event;
							// Cases that call applyCommand then advance finish at once and do not
							// wait for a screen. Cases that only set state leave the event to the
							// state they enter.
							Camera.update();
							applyCommand(cmd6);
							advance();
							break;
						case 7:
							CommandEvent command7 = (CommandEvent) event;
							activeMenu = command7;
							String caption = command7.text;
							captionIndex = (byte) command7.first;
							pushState(state);
							captionLines = Draw.wrap(caption, Display.contentWidth, Display.width - 24, false);
							captionOffset = -20;
							// lastState is kept only when the previous state was not already this
							// caption state. This stops a chain of captions from saving state 22
							// as its own return point.
							if (lastState != 22) {
								lastState = state;
							}

							state = 22;
							break;
						case 8:
							CommandEvent command8 = (CommandEvent) event;
							activeMenu = command8;
							String caption8 = command8.text;
							pushState(state);
							creditLines = Draw.wrap(caption8, Display.contentWidth, Display.width - 24, false);
							descScroll = 0;
							descPageX = 0;
							descPageY = 0;
							descOffset = 0;
							state = 24;
							break;
						case 9:
							CommandEvent command9 = (CommandEvent) event;
							// 9999999 is passed as the second limit together with the event's
							// first value.
							Camera.setLimit(command9.first, 9999999);
							applyCommand(command9);
							advance();
							break;
						case 10:
							CommandEvent command10 = (CommandEvent) event;
							Camera.locked = false;
							Camera.x = 0;
							Camera.y = 0;
							applyCommand(command10);
							advance();
							break;
						case 13:
							CommandEvent command13 = (CommandEvent) event;
							Effect3.reset();
							applyCommand(command13);
							advance();
							choices = null;
							activeItems = null;
							resetState();
							break;
						case 14:
							CommandEvent command14 = (CommandEvent) event;
							int num = command14.first;
							// After a boss encounter, these four ids are registered here, and then
							// registered again by the general check below, because none of them is
							// -1.
							if (bossEncountered && (
								num == 100021 || num == 100099 || num == 100098 || num == 100001
							)) {
								registerId(num);
							}

							// An id of -1 means there is nothing to register.
							if (num != -1) {
								registerId(num);
							}

							// The apply and advance pair runs twice, so this event moves the
							// script forward two steps instead of one.
							applyCommand(command14);
							advance();
							applyCommand(command14);
							advance();
							break;
						case 15:
							CommandEvent command15 = (CommandEvent) event;
							int eventId = command15.first;
							// The id is removed from message only if it is registered. This relies
							// on message holding "@id&". If it does not, start is -1 and substring
							// throws.
							if (isRegistered(eventId + "")) {
								String marker = "@" + eventId + "&";
								int start = message.indexOf(marker, 0);
								int end = message.indexOf("&", start);
								String left = message.substring(0, start);
								String right = message.substring(end + 1, message.length());
								message = left + right;
							}

							applyCommand(command15);
							advance();
							break;
						case 16:
							CommandEvent command16 = (CommandEvent) event;
							activeMenu = command16;
							openShop(true);
							break;
						case 17:
							CommandEvent command17 = (CommandEvent) event;
							int skillType = command17.first;
							int requiredLevel = command17.second;
							int trueEventId = command17.third;
							int falseEventId = command17.fourth;
							// The script is advanced before the branch list is started, so the
							// chosen list follows this event rather than replacing it.
							applyCommand(command17);
							advance();
							Vector eventList;
							if (player.hasSlot(skillType, requiredLevel)) {
								eventList = findRecordAnywhere(trueEventId);
							} else {
								eventList = findRecordAnywhere(falseEventId);
							}

							start(eventList, cursor, false, false);
							break;
						case 18:
							CommandEvent command18 = (CommandEvent) event;
							applyCommand(command18);
							advance();
							break;
						case 19:
							CommandEvent command19 = (CommandEvent) event;
							int stageId = command19.first;
							creature = getStageByType(stageId);
							applyCommand(command19);
							advance();
							break;
						case 20:
							CommandEvent command20 = (CommandEvent) event;
							int aiStage = command20.first;
							// Direction 1 targets position minus distance, and direction 2 targets
							// position plus distance. Any other value leaves the target at 0. For
							// example, position 100, direction 1 and distance 30 give 70.
							byte direction = (byte) command20.second;
							short distance = (short) command20.third;
							Actor actor = getStageByType(aiStage);
							if (actor != null) {
								activeMenu = command20;
								short targetX = 0;
								if (direction == 1) {
									targetX = (short) (actor.position - distance);
								} else if (direction == 2) {
									targetX = (short) (actor.position + distance);
								}

								// Stage id 0 is cast to Player and any other id to Boss. The actor
								// keeps the event as activeMenu until it reaches targetX. The
								// script advances here only when the actor is missing.
								if (aiStage == 0) {
									Player frozenPlayer = (Player) actor;
									frozenPlayer.moving = true;
									if (direction == 1) {
										frozenPlayer.moveLeft();
									} else if (direction == 2) {
										frozenPlayer.moveRight();
									}

									frozenPlayer.targetX = targetX;
								} else {
									Boss frozenBoss = (Boss) actor;
									frozenBoss.moving = true;
									if (direction == 1) {
										frozenBoss.moveLeft();
									} else if (direction == 2) {
										frozenBoss.moveRight();
									}

									frozenBoss.targetX = targetX;
								}
							} else {
								applyCommand(command20);
								advance();
							}
							break;
						case 21:
							CommandEvent command21 = (CommandEvent) event;
							int stage21 = command21.first;
							byte direction21 = (byte) command21.second;
							short x21 = (short) command21.third;
							short y21 = (short) command21.fourth;
							Actor actor21 = getStageByType(stage21);
							if (actor21 != null) {
								// The kind decides the cast: 0 is Player, 2 is Boss and 3 is
								// AudioSettings. For other kinds, the position and direction are
								// left unchanged.
								if (actor21.kind == 0) {
									((Player) actor21).setPosition(x21, y21);
									((Player) actor21).setDirection(direction21);
								} else if (actor21.kind == 2) {
									((Boss) actor21).setPosition(x21, y21);
									((Boss) actor21).setDirection(direction21);
								} else if (actor21.kind == 3) {
									((AudioSettings) actor21).setPosition(x21, y21);
									((AudioSettings) actor21).setDirection(direction21);
								}
							}

							applyCommand(command21);
							advance();
							break;
						case 23:
							CommandEvent command23 = (CommandEvent) event;
							Actor.rank = (byte) command23.first;
							applyCommand(command23);
							advance();
							break;
						case 24:
							CommandEvent command24 = (CommandEvent) event;
							int stage24 = command24.first;
							Actor actor24 = getStageByType(stage24);
							// This dereferences the result without a null check, so the stage id
							// has to resolve to an actor.
							actor24.setActive(false);
							if (actor24.kind == 3) {
								AudioPlayer.get().play((byte) 2, true);
							}

							if (actor24.kind == 3) {
								AudioSettings.enabled = false;
							}

							applyCommand(command24);
							advance();
							break;
						case 25:
							CommandEvent command25 = (CommandEvent) event;
							int eventId25 = command25.first;
							byte direction25 = (byte) command25.second;
							short x25 = (short) command25.third;
							short y25 = (short) command25.fourth;
							// The new Boss goes into monsters first. Then the stage found by the
							// same id is activated, and it has to exist.
							Actor actor25 = new Boss((byte) 2, eventId25, x25, y25);
							if (direction25 == 1) {
								actor25.faceLeft();
							} else if (direction25 == 2) {
								actor25.faceRight();
							}

							monsters.addElement(actor25);
							Actor actor25b = getStageByType(eventId25);
							actor25b.setActive(true);
							applyCommand(command25);
							advance();
							break;
						case 26:
							CommandEvent command26 = (CommandEvent) event;
							int stage26 = command26.first;
							byte direction26 = (byte) command26.second;
							Actor actor26 = getStageByType(stage26);
							if (actor26 != null) {
								if (stage26 == 0) {
									if (direction26 == 1) {
										((Player) actor26).moveLeft();
									} else if (direction26 == 2) {
										((Player) actor26).moveRight();
									}
								} else if (direction26 == 1) {
									((Boss) actor26).moveLeft();
								} else if (direction26 == 2) {
									((Boss) actor26).moveRight();
								}
							}

							applyCommand(command26);
							advance();
							break;
						case 27:
							CommandEvent command27 = (CommandEvent) event;
							activeMenu = command27;
							int eventId27 = command27.first;
							pushState(state);
							state = 26;
							targetId = eventId27;
							// The start time is recorded so that state 26 can measure how long it
							// has been running.
							startTime = System.currentTimeMillis();
							break;
						case 28:
							CommandEvent command28 = (CommandEvent) event;
							int id28 = command28.first;
							int level28 = command28.second;
							Item3 newItem = new Item3(id28);
							newItem.level = level28;
							player.addItem(newItem);
							applyCommand(command28);
							advance();
							break;
						case 29:
							CommandEvent command29 = (CommandEvent) event;
							int skill = command29.first;
							int skillLevel = command29.second;
							player.setSlot(skill, skillLevel);
							applyCommand(command29);
							advance();
							break;
						case 30:
							CommandEvent command30 = (CommandEvent) event;
							int eventId30 = command30.first;
							if (eventId30 >= 0) {
								addId(eventId30);
							}

							applyCommand(command30);
							advance();
							break;
						case 31:
							CommandEvent command31 = (CommandEvent) event;
							int eventId31 = command31.first;
							if (eventId31 >= 0) {
								removeId(eventId31);
							}

							applyCommand(command31);
							advance();
							break;
						case 34:
							CommandEvent command34 = (CommandEvent) event;
							int asId = command34.first;
							byte startSide = (byte) command34.second;
							short startX = (short) command34.third;
							short startY = (short) command34.fourth;
							short speed = (short) command34.fifth;
							AudioSettings audio = null;
							// A negative id creates no object. The image load runs only when an
							// object was added.
							if (asId >= 0) {
								audio =  new AudioSettings((byte) 3, asId);
								effects.addElement(audio);
							}

							if (audio != null) {
								audio.setPosition(startX, startY);
								audio.setVolume(speed);
								if (startSide == 1) {
									audio.faceLeft();
								} else if (startSide == 2) {
									audio.faceRight();
								}

								Images.load();
							}

							applyCommand(command34);
							advance();
							break;
						case 35:
							CommandEvent command35 = (CommandEvent) event;
							int asId35 = command35.first;
							AudioSettings audio35 = findObjectById(asId35);
							if (audio35 != null && audio35.remaining > 0) {
								audio35.paused = true;
								AudioSettings.enabled = true;
								System.currentTimeMillis();
							}

							applyCommand(command35);
							advance();
							break;
						case 36:
							CommandEvent command36 = (CommandEvent) event;
							int asId36 = command36.first;
							int success36 = command36.second;
							int failure36 = command36.third;
							applyCommand(command36);
							advance();
							Vector eventList36 = null;
							Actor audio36 = findObjectById(asId36);
							if (audio36 != null) {
								// levels is indexed by stage minus 6, so this event assumes the
								// object's stage is 6 or higher.
								if (AudioSettings.levels[audio36.stage - 6] == 0) {
									eventList36 = findRecordAnywhere(success36);
								} else {
									eventList36 = findRecordAnywhere(failure36);
								}

								start(eventList36, cursor, false, false);
							}
							break;
						case 37:
							CommandEvent command37 = (CommandEvent) event;
							Effect.spawn((short) command37.first, (short) command37.second, (short) command37.third);
							applyCommand(command37);
							advance();
							break;
						case 38:
							CommandEvent command38 = (CommandEvent) event;
							Effect.remove((short) command38.first, (short) command38.second, (short) command38.third);
							applyCommand(command38);
							advance();
							break;
						case 41:
							CommandEvent command41 = (CommandEvent) event;
							activeMenu = command41;
							boolean start = command41.flag;
							if (start) {
								closing = start;
								flashing = true;
								// Letterbox height starts at 0, and the pivot starts at twice the
								// display unit.
								letterboxHeight = 0;
								pivotY = (short) (Display.unit << 1);
							} else {
								flashing = false;
							}
							break;
						case 44:
							CommandEvent command44 = (CommandEvent) event;
							activeMenu = command44;
							String caption44 = command44.text;
							short w = (short) command44.first;
							short x44 = (short) command44.second;
							short y44 = (short) command44.third;
							// activeMenu was just assigned, so this check is always true here.
							if (activeMenu != null) {
								pushState(state);
							}

							cursorAnim = new Animation(caption44);
							cursorW = w;
							cursorH = 0;
							cursorX = x44;
							cursorY = y44;
							state = 30;
							break;
						case 45:
							CommandEvent command45 = (CommandEvent) event;
							drawBackground = command45.flag;
							applyCommand(command45);
							advance();
							break;
						case 47:
							CommandEvent command47 = (CommandEvent) event;
							activeMenu = command47;
							short height = (short) command47.first;
							cellHeight = height;
							pushState(state);
							state = 19;
							break;
						case 48:
							CommandEvent command48 = (CommandEvent) event;
							activeMenu = command48;
							attachWorld();
							showMessage("游戏已保存", false, false, (byte) 1);
							break;
						case 49:
							CommandEvent command49 = (CommandEvent) event;
							String content = "";
							if (command49.text != null) {
								content = command49.text;
							}

							// Help text uses a narrower wrap margin (20) than dialogs (24). It
							// starts one and a half units above the bottom of the screen. For
							// example, with unit 16 and height 320, y is 296.
							helpLines2 = Draw.wrap(content, Display.contentWidth, Display.width - 20, false);
							helpTextY = (short) (Display.height - Display.unit - (Display.unit >> 1));
							state = 31;
							keepOnEnd = false;
							clearOnEnd = false;
							// This requires choices to be non-null. Case 13 sets it to null, so
							// this event has to come after choices has been rebuilt.
							choices.removeAllElements();
							break;
						case 50:
							CommandEvent command50 = (CommandEvent) event;
							int costType = command50.first;
							int fallbackEventId = command50.second;
							int successEventId = command50.third;
							int rewardEventId = command50.fourth;
							String novelName = command50.text;
							applyCommand(command50);
							advance();
							// The event's text replaces the last entry of Links.names before the
							// purchase is tried.
							Links.names[Links.names.length - 1] = novelName;
							// Once bossEncountered is true, this event only advances. A successful
							// purchase also applies Rules to the player, then runs the success
							// record from the fallback chapter. A failed purchase runs the reward
							// record instead.
							if (!bossEncountered) {
								bossEncountered = tryPurchase((byte) 4, costType);
								Chapter combatEvent = getEventById(fallbackEventId);
								int resolvedEventId;
								if (bossEncountered) {
									resolvedEventId = successEventId;
									Rules.apply(player);
								} else {
									resolvedEventId = rewardEventId;
								}

								if (combatEvent != null) {
									start(findRecordById(combatEvent.events, resolvedEventId), cursor, false, false);
								}
							}
							break;
						case 51:
							CommandEvent command51 = (CommandEvent) event;
							int asId51 = command51.first;
							AudioSettings audio51 = findObjectById(asId51);
							if (audio51 != null) {
								audio51.paused = false;
								AudioSettings.enabled = false;
								System.currentTimeMillis();
							}

							applyCommand(command51);
							advance();
							break;
						case 52:
							CommandEvent command52 = (CommandEvent) event;
							activeMenu = command52;
							String backgroundUrl = command52.text;
							String caption52 = command52.caption;
							pushState(state);
							Display.setFrozen(false);
							// The literal string "null" means no background image. A Java null
							// text would throw here.
							if (!backgroundUrl.equals("null")) {
								background2 = Draw.reload(background2, backgroundUrl);
							} else {
								background2 = null;
							}

							cursorLabels = Draw.wrap(caption52, Display.contentWidth, Display.width - Display.margin, false);
							bottomY = (short) (Display.height - Display.unit);
							// This uses the same guard as state 22, so that chaining into state 37
							// keeps the earlier return state.
							if (lastState != 37) {
								lastState = state;
							}

							state = 37;
							applyCommand(command52);
							break;
						case 101:
							CommandEvent command101 = (CommandEvent) event;
							Effect.theme = (byte) command101.first;
							applyCommand(command101);
							advance();
							break;
						case 102:
							CommandEvent command102 = (CommandEvent) event;
							activeMenu = command102;
							active = true;
							player.setAction((byte) 18);
							player.mode = 3;
							break;
						case 103:
							CommandEvent command103 = (CommandEvent) event;
							int resetId = command103.first;
							byte direction103 = (byte) command103.second;
							short x103 = (short) command103.third;
							short y103 = (short) command103.fourth;
							short id103 = (short) command103.fifth;
							boolean flag103 = false;
							// Direction 1 flips the weapon. Any other value leaves it unflipped.
							if (direction103 == 1) {
								flag103 = true;
							} else if (direction103 == 2) {
								flag103 = false;
							}

							short[] bips = new short[0];
							Actor weapon = new Item2((byte) 1, resetId, id103, -1, bips);
							weapon.setFlipped(flag103);
							weapon.setPosition(x103, y103);
							if (actors == null) {
								actors = new Vector();
							}

							actors.addElement(weapon);
							applyCommand(command103);
							advance();
							break;
						case 108:
							CommandEvent command108 = (CommandEvent) event;
							byte cheatIndex = (byte) command108.first;
							// Out-of-range indexes are ignored. Only indexes 0 to 3 have a
							// message, so a larger valid index shows an empty one.
							if (cheatIndex >= 0 && cheatIndex < player.flags.length) {
								player.flags[cheatIndex] = true;
								String message = "";
								switch (cheatIndex) {
									case 0:
										message = "降龙天雷棍开启";
										break;
									case 1:
										message = "龙卷旋风棍开启";
										break;
									case 2:
										message = "七十二变已开启";
										break;
									case 3:
										message = "火眼金睛已开启";
								}

								showMessage(message, false, false, (byte) 1);
							}

							applyCommand(command108);
							advance();
							break;
						case 109:
							CommandEvent command109 = (CommandEvent) event;
							byte cheatIndex109 = (byte) command109.first;
							if (cheatIndex109 >= 0 && cheatIndex109 < player.flags.length) {
								player.flags[cheatIndex109] = false;
							}

							applyCommand(command109);
							advance();
							break;
						case 110:
							CommandEvent command110 = (CommandEvent) event;
							boolean auto = command110.flag;
							player.autoFight = auto;
							Effect2.add(new Effect2((byte) 10, player.position, (short) player.bonus.y, "获得如意金箍棒"));

							applyCommand(command110);
							advance();
							break;
						case 200:
							CommandEvent command200 = (CommandEvent) event;
							activeMenu = command200;
							visible = true;
							cellLevels = new short[2];
							// This case neither applies nor advances, so the script waits on state
							// set elsewhere.
							Display.setFrozen(false);
					}
				}
			}
		}
	}

}
