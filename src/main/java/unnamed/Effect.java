/*
 * Short-lived map effects kept in one shared list. The constructors build floating numbers,
 * floating text or sprite bursts, and add queues them. Each update call advances every active
 * effect by its kind and then drops the finished ones, while draw paints the active ones relative
 * to the camera. For number and text kinds, frame is a rise in pixels driven by delay and
 * velocity. For sprite kinds it is the animation frame, paced by Display.frameCounter and, for
 * kinds 3 to 5, faster when the player's type is 19.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Effect
{
	private boolean active = true;

	private boolean mirrored; 

	private byte kind; 

	/**
	 * Action index into the kind's sheet, picked at random: 0..3 for kind 4 and 0..2 for kind 5.
	 */
	private byte variant; 

	/**
	 * Animation frame for sprite kinds; for number and text kinds, the pixels the effect has risen
	 * above posY.
	 */
	private byte frame; 

	/**
	 * Overlay frame of kind 5, stepped once through effectOverlay; finished then hides it.
	 */
	private byte subFrame; 

	private byte frameLimit; 

	/**
	 * Update calls to wait before rising (kinds 1 and 10) or before vanishing (kind 2); kind 13
	 * takes its steady path only at 100.
	 */
	private byte delay; 

	private int value; 

	/**
	 * Digit count of value, used by draw to centre the number on posX.
	 */
	private short cellCount; 

	private short posX; 

	private short posY; 

	/**
	 * Rise per update, grown by one each call once the delay is over; kind 10 caps it at 3.
	 */
	private short velocity; 

	/**
	 * Shared by all effects; update and draw walk it in insertion order.
	 */
	private static Vector instances = new Vector(); 

	private String text;

	private boolean finished;

	public Effect(byte kind, short posX, short posY, boolean mirrored)
	{
		this.mirrored = mirrored;
		this.kind = kind;
		this.posX = posX;
		this.posY = posY;
		this.frame = 0;
		this.subFrame = 0;

		if (kind == 4)
		{
			this.variant = (byte) Draw.random(4); 
		}
		else if (kind == 5)
		{
			this.variant = (byte) Draw.random(3); 
		}
		else
		{
			this.variant = 0;
		}
	}

	/**
	 * Used for the numeric effects: value is handed to Draw.addDigits, and the number of
	 * frames it fills becomes cellCount, which centres the drawn row. The mirrored argument is
	 * ignored and false is passed on.
	 */
	public Effect(byte kind, short posX, short posY, int value, boolean mirrored)
	{
		this(kind, posX, posY, false);
		this.value = value;
		this.frameLimit = 25;
		this.delay = 6;
		this.velocity = 0;

		final Vector digits = new Vector();
		Draw.addDigits(this.value, digits);
		this.cellCount = (short) digits.size();
	}

	/**
	 * The kind argument is not kept, so a text effect is always kind 10: it waits 5 calls, then
	 * rises 1, 2, 3 and then 3 per call, so frame goes 1, 3, 6, 9 ... 81 and the effect ends on
	 * the 28th moving call.
	 */
	public Effect(byte kind, short posX, short posY, String text)
	{
		this.kind = 10;
		this.posX = posX;
		this.posY = posY;
		this.text = text;
		this.frameLimit = 80;
		this.delay = 5;
		this.velocity = 0;
		this.frame = 0;
	}

	/**
	 * instances starts non-null and clear only empties it, so in this code each call appends.
	 */
	public static void add(Effect effect)
	{
		if (Effect.instances == null)
		{
			Effect.instances = new Vector();
		}
		else
		{
			Effect.instances.addElement(effect);
		}
	}

	public static void clear()
	{
		if (Effect.instances != null && Effect.instances.size() > 0)
		{
			Effect.instances.removeAllElements();
		}
	}

	public static void update(Player player)
	{
		if (Effect.instances == null || Effect.instances.size() <= 0)
		{
			return;
		}

		Effect effect;

		// count is read once, so effects added during this pass wait for the next one, and nothing
		// is removed until the second loop.
		final int count = Effect.instances.size();
		if (count <= 0)
		{
			return;
		}

		int i = 0;
		while (i < count)
		{
			effect = (Effect) Effect.instances.elementAt(i);

			if (effect.active)
			{
				switch (effect.kind)
				{
				// Red number: with delay 6, the sixth call brings delay to 0 and moves frame to 1,
				// then 3, 6, 10, 15, 21 and 28, which passes 25 and ends the effect on the twelfth
				// call.
				case 1:
					if (effect.delay > 0)
					{
						--effect.delay;
					}
					if (effect.delay <= 0 && effect.frame < effect.frameLimit)
					{
						++effect.velocity;
						effect.frame += effect.velocity;
						if (effect.frame >= effect.frameLimit)
						{
							effect.active = false;
						}
					}
					break;

				// Green number stays in place: six calls count delay down and the seventh ends it.
				case 2:
					if (effect.delay > 0)
					{
						--effect.delay;
					}
					else
					{
						effect.active = false;
					}
					break;

				// frameCounter % 1 is always 0, so at player type 19 the sprite steps every call,
				// otherwise every second call; it ends on the step after the last frame of action
				// 0.
				case 3:
					if (player.type == 19)
					{
						if (Display.frameCounter % 1 == 0)
						{
							if (effect.frame < Animation.frameCount(Images.effectSpriteA, 0) - 1)
							{
								++effect.frame;
								break;
							}
							effect.active = false;
						}
						break;
					}
					if (Display.frameCounter % 2 == 0)
					{
						if (effect.frame < Animation.frameCount(Images.effectSpriteA, 0) - 1)
						{
							++effect.frame;
							break;
						}
						effect.active = false;
					}
					break;

				case 4:
					if (player.type == 19)
					{
						if (Display.frameCounter % 1 == 0)
						{
							if (effect.frame < Animation.frameCount(Images.effectSpriteB, effect.variant) - 1)
							{
								++effect.frame;
								break;
							}
							effect.active = false;
						}
						break;
					}
					if (Display.frameCounter % 2 == 0)
					{
						if (effect.frame < Animation.frameCount(Images.effectSpriteB, effect.variant) - 1)
						{
							++effect.frame;
							break;
						}
						effect.active = false;
					}
					break;

				// Kind 5 also runs the overlay once, every second call at type 19 or every third
				// otherwise, then sets finished; the main sprite ends on its own, independent of
				// the overlay.
				case 5:
					if (player.type == 19)
					{
						if (Display.frameCounter % 1 == 0)
						{
							if (effect.frame < Animation.frameCount(Images.effectSpriteC, effect.variant) - 1)
							{
								++effect.frame;
							}
							else
							{
								effect.active = false;
							}
						}
						if (!effect.finished && Display.frameCounter % 2 == 0)
						{
							if (effect.subFrame < Animation.frameCount(Images.effectOverlay, 0) - 1)
							{
								++effect.subFrame;
							}
							else
							{
								effect.subFrame = 0;
								effect.finished = true;
							}
						}
						break;
					}
					if (Display.frameCounter % 2 == 0)
					{
						if (effect.frame < Animation.frameCount(Images.effectSpriteC, effect.variant) - 1)
						{
							++effect.frame;
						}
						else
						{
							effect.active = false;
						}
					}
					if (!effect.finished && Display.frameCounter % 3 == 0)
					{
						if (effect.subFrame < Animation.frameCount(Images.effectOverlay, 0) - 1)
						{
							++effect.subFrame;
						}
						else
						{
							effect.subFrame = 0;
							effect.finished = true;
						}
					}
					break;

				// Kinds 6 and 7 step every second call whatever the player type.
				case 6:
					if (Display.frameCounter % 2 == 0)
					{
						if (effect.frame < Animation.frameCount(Images.effectSpriteD, 0) - 1)
						{
							++effect.frame;
							break;
						}
						effect.active = false;
					}
					break;

				case 7:
					if (Display.frameCounter % 2 == 0)
					{
						if (effect.frame < Animation.frameCount(Images.effectSpriteE, 0) - 1)
						{
							++effect.frame;
							break;
						}
						effect.active = false;
					}
					break;

				case 10:
					if (effect.delay > 0)
					{
						--effect.delay;
					}
					if (effect.delay <= 0 && effect.frame < effect.frameLimit)
					{
						++effect.velocity;
						effect.velocity = (effect.velocity > 3) ? 3 : effect.velocity;
						effect.frame += effect.velocity;
						if (effect.frame >= effect.frameLimit)
						{
							effect.active = false;
						}
					}
					break;

				// Without delay 100 the frame climbs every fourth call and the effect stays
				// active; with it, frame steps each call through Images.frameImages and ends at
				// the last index.
				case 13:
					if (effect.delay != 100)
					{
						if (Display.frameCounter % 4 == 0)
						{
							++effect.frame;
						}
						break;
					}

					if (effect.frame >= Images.frameImages.length - 1)
					{
						effect.active = false;
					}
					else if (Display.frameCounter % 1 == 0)
					{
						++effect.frame;
					}
					break;
				}
			}

			++i;
		}

		if (Effect.instances == null || Effect.instances.size() <= 0)
		{
			return;
		}

		// Removal waits for this second pass; --i keeps the index on the element that shifted into
		// the removed slot.
		i = 0;
		while (i < Effect.instances.size())
		{
			effect = (Effect) Effect.instances.elementAt(i);

			if (!effect.active)
			{
				Effect.instances.removeElementAt(i);
				--i;
			}
			++i;
		}
	}

	public static void draw(Graphics g)
	{
		if (Effect.instances == null || Effect.instances.size() <= 0)
		{
			return;
		}

		int i;
		Effect effect;

		final int count = Effect.instances.size();
		if (count <= 0)
		{
			return;
		}

		i = 0;
		while (i < count)
		{
			effect = (Effect) Effect.instances.elementAt(i);

			if (effect.active)
			{
				switch (effect.kind)
				{
				// Centres the row on posX with 14-pixel cells: three digits give (3 >> 1) * 14 + 7
				// = 21, so the 42-pixel row starts 21 left of posX; frame lifts it.
				case 1:
					Draw.drawNumber(g, Images.digitsRed, effect.value, effect.posX - (effect.cellCount % 2 == 0 ? (effect.cellCount >> 1) * 14 : (effect.cellCount >> 1) * 14 + 7) - Camera.cameraX, effect.posY
							- effect.frame - Camera.cameraY, Images.digitsRed.getWidth() / 10, Images.digitsRed.getHeight());
					break;

				// Same centring with 18-pixel cells, so two digits start 18 left of posX.
				case 2:
					Draw.drawNumber(g, Images.digitsGreen, effect.value, effect.posX
							- (effect.cellCount % 2 == 0 ? (effect.cellCount >> 1) * 18 : (effect.cellCount >> 1) * 18 + 9) - Camera.cameraX, effect.posY - effect.frame - Camera.cameraY,
							Images.digitsGreen.getWidth() / 10, Images.digitsGreen.getHeight());
					break;

				case 3:
					Draw.drawFrame(g, Images.effectSpriteA, effect.posX - Camera.cameraX, effect.posY - Camera.cameraY, 0, effect.frame, effect.mirrored);
					break;

				case 4:
					Draw.drawFrame(g, Images.effectSpriteB, effect.posX - Camera.cameraX, effect.posY - Camera.cameraY, effect.variant, effect.frame, false);
					break;

				case 5:
					Draw.drawFrame(g, Images.effectSpriteC, effect.posX - Camera.cameraX, effect.posY - Camera.cameraY, effect.variant, effect.frame, false);
					if (!effect.finished)
					{
						// The overlay goes at fixed screen position 140, 180, not shifted by the
						// camera.
						Draw.drawFrame(g, Images.effectOverlay, 140, 180, 0, effect.subFrame, false);
					}
					break;

				case 6:
					Draw.drawFrame(g, Images.effectSpriteD, effect.posX - Camera.cameraX, effect.posY - Camera.cameraY, 0, effect.frame, effect.mirrored);
					break;

				case 7:
					Draw.drawFrame(g, Images.effectSpriteE, effect.posX - Camera.cameraX, effect.posY - Camera.cameraY, 0, effect.frame, false);
					break;

				// Text kinds centre on posX by string width and rise by frame; 9 and 10 share an
				// outline colour, while 8 uses another.
				case 8:
					Draw.drawText(g, effect.text, effect.posX - (Display.font.stringWidth(effect.text) >> 1) - Camera.cameraX, effect.posY - effect.frame - Camera.cameraY, 16777215, 997083,
							0, Display.font);
					break;

				case 9:
					Draw.drawText(g, effect.text, effect.posX - (Display.font.stringWidth(effect.text) >> 1) - Camera.cameraX, effect.posY - effect.frame - Camera.cameraY, 16777215, 9831827,
							0, Display.font);
					break;

				case 10:
					Draw.drawText(g, effect.text, effect.posX - (Display.font.stringWidth(effect.text) >> 1) - Camera.cameraX, effect.posY - effect.frame - Camera.cameraY, 16777215, 9831827,
							0, Display.font);
					break;

				case 13:
					if (effect.delay == 100)
					{
						// HCENTER | VCENTER centres the image on the screen middle.
						g.drawImage(Images.frameImages[effect.frame], Display.screenWidth >> 1, Display.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
					}
					break;
				}
			}

			++i;
		}
		return;
	}

}
