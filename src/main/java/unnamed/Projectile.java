/*
 * Runs the game's enemy and skill shots, each picking its motion, timing and artwork from the kind
 * it was built with. The constructor loads one shared animation per kind into static fields, and
 * releaseAnimations frees them. Each frame, act waits out any delay, advances the kind's movement
 * or wind-up, then hurts either one target with the shot's own box or everything on the map with
 * the player's bounds. draw renders the current state and frame either relative to the camera or,
 * for kind 14, at fixed screen spots. Shots placed in the static live list are updated, drawn and
 * dropped together by updateAll, drawAll and clear.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Projectile extends BaseActor
{
	/**
	 * When false, act does nothing for kinds other than 11, 12 and 13, draw renders nothing, and
	 * updateAll removes the shot right after its act call.
	 */
	public boolean visible;

	/**
	 * Mirrors the drawn frame and the hit box, and sets the sign of horizontal steps for the
	 * flying kinds.
	 */
	public boolean facingRight = false;

	/**
	 * While above zero, act only counts it down and draw renders nothing, so the shot appears and
	 * moves only after this many act calls.
	 */
	private short delay;

	/**
	 * World coordinates; the draw methods subtract the camera position, and createHitBox adds the
	 * box offsets to them.
	 */
	private short x;

	private short y;

	/**
	 * Animation row used for drawing, hit boxes and frame counts; 0 is the wind-up and 1 the
	 * active phase for the kinds with two phases.
	 */
	public byte state;

	public short frameIndex;

	/**
	 * Direction handed to Draw.sin and Draw.cos, with radius 5, for the flying kinds.
	 */
	public short angle;

	/**
	 * Per-tick steps, recomputed on every act call for the flying kinds.
	 */
	private short dx;

	private short dy;

	/**
	 * Kinds 2, 3, 4 and 26 move up when startY is greater than limitY and down otherwise; kinds 24
	 * and 27 fall until y reaches limitY.
	 */
	private short startY;

	private short limitY;

	/**
	 * Replaced by each createHitBox call, so it only describes the last frame it was built for.
	 */
	private Rect hitBox;

	/**
	 * Shared by every shot of one kind and loaded at most once by the constructor, until
	 * releaseAnimations clears it.
	 */
	private static Animation ballAnim; 
	private static Animation fireballAnim; 
	private static Animation windAnim; 
	private static Animation xiaoTianquanAnim; 
	private static Animation pagodaAnim; 
	private static Animation shangdianAnim; 
	private static Animation nazhaSkillAnim; 
	private static Animation cgtwSkillAnim; 
	private static Animation zztwSkillAnim; 
	/**
	 * Loads the same file as shangdianAnim but is kept in its own field, used only by kind 28.
	 */
	private static Animation shangdianAltAnim; 
	private static Animation iceSkillAnim;
	private static Animation xieyangAnim;
	/**
	 * Set when a shot's wind-up ends; updateAll then moves a state-0 shot to state 1, and the
	 * finishing branches clear it again.
	 */
	public boolean triggered; 

	/** Damage a shot in the live list deals to the player. */
	public int damage;

	/** Live shots of the enemies (Enemy): run by updateAll, drawn by drawAll, emptied by clear. */
	private static Vector live = new Vector();

	/**
	 * Second and third frame counters for kind 14, which plays three groups of the same row out of
	 * step.
	 */
	private byte frameB;

	private byte frameC;

	/**
	 * For kind 14, counts frame advances; 2 and 4 are the thresholds at which the second and third
	 * groups start.
	 */
	private byte tick;

	/**
	 * Kind 14 draws only while this is true; act clears it once the third group reaches its last
	 * frame.
	 */
	private boolean showing;

	/**
	 * Per-kind counter: kind 24 counts waiting steps, kinds 25 and 28 count finished active loops,
	 * and kind 27 counts wind-up loops.
	 */
	private byte phase; 

	
	/**
	 * Loads the animation for this kind only when its field is still null, so later shots of the
	 * same kind reuse it; kinds 11, 12 and unknown kinds load nothing.
	 */
	public Projectile(byte kind)
	{
		this.kind = kind;

		switch (kind)
		{
		case 11:
			break;

		case 12:
			break;

		case 13:
			if (Projectile.iceSkillAnim == null)
				Projectile.iceSkillAnim = new Animation("/main/bingjineng.ani");
			return;
			
		case 14:
			if (Projectile.xieyangAnim == null)
				Projectile.xieyangAnim = new Animation("/main/xieyang.ani");
			return;

		case 2:
			if (Projectile.ballAnim == null)
				Projectile.ballAnim = new Animation("/monster/ballOneAni.ani");
			return;

		case 3:
			if (Projectile.fireballAnim == null)
				Projectile.fireballAnim = new Animation("/monster/huoqiou.ani");
			return;

		case 4:
			if (Projectile.windAnim == null)
				Projectile.windAnim = new Animation("/monster/feng.ani");
			return;

		case 23:
			if (Projectile.xiaoTianquanAnim == null)
				Projectile.xiaoTianquanAnim = new Animation("/monster/xiaotianquan.ani");
			return;

		case 20:
			if (Projectile.nazhaSkillAnim == null)
				Projectile.nazhaSkillAnim = new Animation("/monster/nazhaSkill.ani");
			return;

		case 24:
			if (Projectile.pagodaAnim == null)
				Projectile.pagodaAnim = new Animation("/monster/baota.ani");
			return;

		case 25:
			if (Projectile.shangdianAnim == null)
				Projectile.shangdianAnim = new Animation("/monster/shangdian.ani");
			return;

		case 26:
			if (Projectile.cgtwSkillAnim == null)
				Projectile.cgtwSkillAnim = new Animation("/monster/cgtwSkill.ani");
			break;

		case 27:
			if (Projectile.zztwSkillAnim == null)
				Projectile.zztwSkillAnim = new Animation("/monster/zztwSkill.ani");
			return;

		case 28:
			if (Projectile.shangdianAltAnim == null)
				Projectile.shangdianAltAnim = new Animation("/monster/shangdian.ani");
			return;

		default:
			return;
		}
	}

	/**
	 * Each field is set to null after release, so the next constructor call for that kind loads
	 * the file again; any shot of these kinds created earlier would now hand null to createHitBox
	 * and the draw methods.
	 */
	public static void releaseAnimations()
	{
		Animation.release(Projectile.ballAnim);
		Projectile.ballAnim = null;
		Animation.release(Projectile.fireballAnim);
		Projectile.fireballAnim = null;
		Animation.release(Projectile.windAnim);
		Projectile.windAnim = null;
		Animation.release(Projectile.xiaoTianquanAnim);
		Projectile.xiaoTianquanAnim = null;
		Animation.release(Projectile.nazhaSkillAnim);
		Projectile.nazhaSkillAnim = null;
		Animation.release(Projectile.pagodaAnim);
		Projectile.pagodaAnim = null;
		Animation.release(Projectile.shangdianAnim);
		Projectile.shangdianAnim = null;
		Animation.release(Projectile.cgtwSkillAnim);
		Projectile.cgtwSkillAnim = null;
		Animation.release(Projectile.zztwSkillAnim);
		Projectile.zztwSkillAnim = null;
		Animation.release(Projectile.shangdianAltAnim);
		Projectile.shangdianAltAnim = null;
		Animation.release(Projectile.iceSkillAnim);
		Projectile.iceSkillAnim = null;
		Animation.release(Projectile.xieyangAnim);
		Projectile.xieyangAnim = null;
		Animation.release(null);
		Projectile.xieyangAnim = null;
	}

	/**
	 * A new shot starts hidden, so the caller must make it visible before the next updateAll, or
	 * it is removed on that pass without acting.
	 */
	public static void add(Projectile shot)
	{
		Projectile.live.addElement(shot);
	}

	public static void clear()
	{
		Projectile.live.removeAllElements();
	}

	/**
	 * Runs every live shot for one frame: a shot whose wind-up has ended (triggered) turns to
	 * state 1, a shot reaching the player's body hurts it (act target 0), and hidden shots are
	 * dropped.
	 */
	public static void updateAll(Player player, UpgradeBoard board)
	{
		for (int i = 0; i < Projectile.live.size(); i++)
		{
			Projectile shot = (Projectile) Projectile.live.elementAt(i);
			if (shot.triggered && shot.state == 0)
			{
				shot.setState((byte) 1);
			}
			shot.act(player, shot.damage, (byte) 0, null, board);
			if (!shot.visible)
			{
				// Stepping i back stops the loop from skipping an element: removing index 2 shifts
				// the next shot down to 2, and i-- followed by i++ visits index 2 again.
				Projectile.live.removeElementAt(i--);
			}
		}
	}

	/**
	 * Draws in list order, so later shots are painted over earlier ones.
	 */
	public static void drawAll(Graphics g)
	{
		for (int i = 0; i < Projectile.live.size(); i++)
		{
			((Projectile) Projectile.live.elementAt(i)).draw(g);
		}
	}

	public final void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public final void setFacingRight(boolean facingRight)
	{
		this.facingRight = facingRight;
	}

	public final void setState(byte state)
	{
		this.state = state;
		// Resetting the frame makes the new row start at frame 0 and keeps the index within that
		// row's frame count.
		this.frameIndex = 0;
	}

	public final void setLimits(short startY, short limitY)
	{
		this.startY = startY;
		this.limitY = limitY;
	}

	public final boolean isTriggered()
	{
		return this.triggered;
	}

	public final void setPosition(short x, short y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * Asks Animation for the box of the current state, frame and facing, then moves it to world
	 * position: with x=100 and offsetX=-8, the box sits at 92.
	 */
	private Rect createHitBox()
	{
		switch (kind)
		{
		case 2:
			hitBox = Animation.createBox(Projectile.ballAnim, this.state, this.frameIndex, this.facingRight);
			break;

		case 3:
			hitBox = Animation.createBox(Projectile.fireballAnim, this.state, this.frameIndex, this.facingRight);
			break;

		case 4:
			hitBox = Animation.createBox(Projectile.windAnim, this.state, this.frameIndex, this.facingRight);
			break;

		case 23:
			hitBox = Animation.createBox(Projectile.xiaoTianquanAnim, this.state, this.frameIndex, this.facingRight);
			break;

		case 20:
			hitBox = Animation.createBox(Projectile.nazhaSkillAnim, this.state, this.frameIndex, this.facingRight);
			break;

		case 24:
			hitBox = Animation.createBox(Projectile.pagodaAnim, this.state, this.frameIndex, this.facingRight);
			break;

		case 25:
			hitBox = Animation.createBox(Projectile.shangdianAnim, this.state, this.frameIndex, this.facingRight);
			break;

		case 28:
			hitBox = Animation.createBox(Projectile.shangdianAltAnim, this.state, this.frameIndex, this.facingRight);
			break;

		case 26:
			hitBox = Animation.createBox(Projectile.cgtwSkillAnim, this.state, this.frameIndex, this.facingRight);
			break;

		case 27:
			hitBox = Animation.createBox(Projectile.zztwSkillAnim, this.state, this.frameIndex, this.facingRight);
			break;

		case 13:
			hitBox = Animation.createBox(Projectile.iceSkillAnim, this.state, this.frameIndex, this.facingRight);
			break;
			
		case 14:
			hitBox = Animation.createBox(Projectile.xieyangAnim, this.state, this.frameIndex, this.facingRight);
			break;			

		default:
			break;
		}
		this.hitBox.setPosition(this.x + this.hitBox.offsetX, this.y + this.hitBox.offsetY);
		return this.hitBox;
	}

	public final void act(Player player, int skillDamage, byte targetType, Actor target, UpgradeBoard board)
	{
		// Kinds 11, 12 and 13 keep acting even while hidden.
		if (kind != 11 && kind != 12 && kind != 13 && !this.visible)
		{
			return;
		}

		if (delay > 0)
		{
			--delay;
			return;
		}

		switch (kind)
		{
		case 23:
		case 20:
			if (this.facingRight)
			{
				// Kinds 23 and 20 move 10 pixels per tick and are hidden once more than 20 pixels
				// outside the screen; with cameraX=0 and a 240-wide screen, x=-30 or x=250 hides
				// the shot.
				this.x += 10;
			}
			else
			{
				this.x -= 10;
			}

			if (this.x < Camera.cameraX - 20 || this.x > Camera.cameraX + Display.screenWidth + 20)
			{
				this.visible = false;
			}

			switch (kind)
			{
			case 23:
				advanceFrame(Projectile.xiaoTianquanAnim, 1);
				break;

			case 20:
				advanceFrame(Projectile.nazhaSkillAnim, 1);
				break;
			}
			break;

		// Waits three ticks divisible by three, then drops 20 pixels per tick until y reaches
		// limitY. limitY is used as the vertical stop here.
		case 24:
			if (this.state == 0 && !this.triggered)
			{
				// Phase rises only on frames whose counter is a multiple of three, so the falling
				// part starts after the third such frame.
				if (Display.frameCounter % 3 == 0 && this.phase < 3)
				{
					this.frameIndex = 0;
					this.phase++;
				}
				// A counter modulo 1 is always 0, so once phase reaches 3 the fall runs on every
				// tick.
				if (Display.frameCounter % 1 == 0 && this.phase >= 3)
				{
					this.frameIndex = 1;
					if (this.y < this.limitY)
					{
						this.y += 20;
					}
					else
					{
						// Either way the shot ends up triggered; an overlap with an obstacle only
						// makes act return before the damage step on this tick.
						int idx = 0;
						while (idx < Camera.obstacles.length)
						{
							if (Draw.overlaps(this.createHitBox(), Camera.obstacles[idx]))
							{
								this.triggered = true;
								this.phase = 0;
								return;
							}
							idx++;
						}
						this.triggered = true;
						this.phase = 0;
					}
				}
				break;
			}

			// Plays through the frame count of pagodaAnim before hiding.
			if (this.state == 1 && this.triggered)
			{
				if (Display.frameCounter % 2 == 0)
				{
					if (this.frameIndex < Animation.frameCount(Projectile.pagodaAnim, this.state) - 1)
					{
						++this.frameIndex;
					}
					else
					{
						this.frameIndex = 0;
						this.visible = false;
						this.triggered = false;
					}
				}
			}
			break;

		// The wind-up plays row 0 once, advancing every third frame, then marks the shot
		// triggered; the state-1 branch runs only after setState(1), which updateAll does.
		case 25:
			if (this.state == 0 && !this.triggered)
			{
				if (Display.frameCounter % 3 == 0)
				{
					if (this.frameIndex < Animation.frameCount(Projectile.shangdianAnim, this.state) - 1)
					{
						++this.frameIndex;
					}
					else
					{
						this.frameIndex = 0;
						this.triggered = true;
					}
				}
				break;
			}

			if (this.state == 1 && this.triggered)
			{
				if (Display.frameCounter % 2 == 0)
				{
					if (this.frameIndex < Animation.frameCount(Projectile.shangdianAnim, this.state) - 1)
					{
						++this.frameIndex;
						// Even loops shift right and odd loops shift left by 6 per frame; after
						// loops 0, 1 and 2 phase becomes 3 and the shot hides.
						if (this.phase % 2 == 0)
						{
							this.x += 6;
						}
						else
						{
							this.x -= 6;
						}
					}
					else
					{
						this.frameIndex = 0;
						++this.phase;
						if (this.phase > 2)
						{
							this.visible = false;
							this.phase = 0;
							this.triggered = false;
						}
					}
				}
			}
			break;

		case 28:
			// Like kind 25, but the wind-up advances every fourth frame, the active row every
			// third, there is no shaking, and the shot hides after two active loops.
			if (this.state == 0 && !this.triggered)
			{
				if (Display.frameCounter % 4 == 0)
				{
					if (this.frameIndex < Animation.frameCount(Projectile.shangdianAltAnim, this.state) - 1)
					{
						++this.frameIndex;
					}
					else
					{
						this.frameIndex = 0;
						this.triggered = true;
					}
				}
				break;
			}

			if (this.state == 1 && this.triggered)
			{
				if (Display.frameCounter % 3 == 0)
				{
					if (this.frameIndex < Animation.frameCount(Projectile.shangdianAltAnim, this.state) - 1)
					{
						++this.frameIndex;
					}
					else
					{
						this.frameIndex = 0;
						++this.phase;
						if (this.phase > 1)
						{
							this.visible = false;
							this.phase = 0;
							this.triggered = false;
						}
					}
				}
			}
			break;

		case 26:
			// The wind-up here does not check state; once updateAll switches to state 1 and frame
			// 0, the shot flies with that row.
			if (!this.triggered)
			{
				if (Display.frameCounter % 3 == 0)
				{
					if (this.frameIndex < Animation.frameCount(Projectile.cgtwSkillAnim, this.state) - 1)
					{
						++this.frameIndex;
					}
					else
					{
						this.frameIndex = 0;
						this.triggered = true;
					}
				}
				break;
			}

			// Each step is the sine or cosine value shifted right by 8, which divides by 256 and
			// rounds down.
			this.dx = (short) (Draw.sin(5, this.angle) >> 8);
			this.dy = (short) (Draw.cos(5, this.angle) >> 8);

			if (this.facingRight)
			{
				this.x += this.dx;
			}
			else
			{
				this.x -= this.dx;
			}

			// Compares the two limits, not the current y, so the vertical direction stays fixed
			// for the whole flight.
			if (this.startY > this.limitY)
			{
				this.y -= this.dy;
			}
			else
			{
				this.y += this.dy;
			}

			// The shot hides when it leaves a margin around the view; with cameraX=0 and a
			// 240-wide screen, x=-21 or x=221 hides it.
			if (this.x < Camera.cameraX - 20 || this.x + 20 > Camera.cameraX + Display.screenWidth || this.y > Camera.cameraY + Display.screenHeight || this.y < Camera.cameraY - 20)
			{
				this.visible = false;
				this.triggered = false;
			}

			advanceFrame(Projectile.cgtwSkillAnim, 3);
			break;

		case 27:
			// Phase counts completed wind-up loops, and the second completed loop triggers the
			// shot and resets phase.
			if (this.state == 0 && !this.triggered)
			{
				if (Display.frameCounter % 2 == 0)
				{
					if (this.frameIndex < Animation.frameCount(Projectile.zztwSkillAnim, this.state) - 1)
					{
						++this.frameIndex;
					}
					else
					{
						this.frameIndex = 0;
						this.phase++;
						if (this.phase > 1)
						{
							this.triggered = true;
							this.phase = 0;
						}
					}
				}
				break;
			}

			// After two full windup loops, falls 20 pixels per tick until limitY and then hides.
			if (this.state == 1 && this.triggered)
			{
				if (this.y < this.limitY)
				{
					this.y += 20;
				}
				else
				{
					this.visible = false;
					this.triggered = false;
				}

				if (Display.frameCounter % 2 == 0)
				{
					if (this.frameIndex < Animation.frameCount(Projectile.zztwSkillAnim, this.state) - 1)
					{
						++this.frameIndex;
					}
					else
					{
						this.frameIndex = 0;
					}
				}
			}
			break;

		case 3:
		case 4:
		case 2:
			// Same flight as kind 26 but without a wind-up; the fireball's frame advances every
			// tick, the wind's and the ball's every third.
			this.dx = (short) (Draw.sin(5, this.angle) >> 8);
			this.dy = (short) (Draw.cos(5, this.angle) >> 8);

			if (this.facingRight)
			{
				this.x += this.dx;
			}
			else
			{
				this.x -= this.dx;
			}

			if (this.startY > this.limitY)
			{
				this.y -= this.dy;
			}
			else
			{
				this.y += this.dy;
			}

			if (this.x < Camera.cameraX - 20 || this.x + 20 > Camera.cameraX + Display.screenWidth || this.y > Camera.cameraY + Display.screenHeight || this.y < Camera.cameraY - 20)
			{
				this.visible = false;
			}

			switch (kind)
			{
			case 3:
				advanceFrame(Projectile.fireballAnim, 1);
				break;

			case 4:
				advanceFrame(Projectile.windAnim, 3);
				break;

			case 2:
				advanceFrame(Projectile.ballAnim, 3);
				break;
			}
			break;

		case 14:
			// On even frames, each advance of the first counter adds one to tick, and so do
			// advances of the others. With a long enough row: after the first step tick=1; on the
			// second step it reaches 2 and frameB also moves, giving 3; on the third step
			// frameIndex makes 4 and starts frameC.
			if (Display.frameCounter % 2 == 0)
			{
				if (this.tick >= 0)
				{
					if (this.frameIndex < Animation.frameCount(Projectile.xieyangAnim, 0) - 1)
					{
						++this.frameIndex;
						this.tick++;
						this.showing = true;
					}

				}
				if (this.tick >= 2)
				{
					if (this.frameB < Animation.frameCount(Projectile.xieyangAnim, 0) - 1)
					{
						++this.frameB;
						this.tick++;
					}
				}
				if (this.tick >= 4)
				{
					if (this.frameC < Animation.frameCount(Projectile.xieyangAnim, 0) - 1)
					{
						++this.frameC;
						this.tick++;
					}
					else
					{
						this.showing = false;
					}
				}
			}
			break;
		}

		// Target 0 hits one actor with the current hit box; target 1 sweeps mapMonsters, actors,
		// enemies and their blows using the player's bounds.
		switch (targetType)
		{
		case 0:
			// Builds the current box in world position and passes it as both box arguments, with
			// 20 as the final argument.
			player.hitTarget(target, this.createHitBox(), this.createHitBox(), skillDamage, (byte) 20);
			return;

		case 1:
			// This sweep tests the player's bounds, not the shot's box, against every map monster,
			// actor, enemy and enemy blow, passing 10 for all but the enemies themselves, which
			// get 20.
			if (GameScreen.mapMonsters != null)
			{
				for (int idx = 0, length = GameScreen.mapMonsters.length; idx < length; ++idx)
				{
					GameScreen.mapMonsters[idx].apply(player, player.bounds(), player.layer, skillDamage, (byte) 10, board);
				}
			}

			Monster monster;

			if (GameScreen.actors != null && GameScreen.actors.size() > 0)
			{
				for (int idx = 0, length = GameScreen.actors.size(); idx < length; ++idx)
				{
					// Every element of GameScreen.actors must be a Monster, or this cast throws.
					monster = (Monster) GameScreen.actors.elementAt(idx);
					monster.apply(player, player.bounds(), player.layer, skillDamage, (byte) 10, board);
				}
			}
			if (GameScreen.enemies != null && GameScreen.enemies.size() > 0)
			{
				// The count is held in a byte, so a list of more than 127 enemies would give a
				// negative count and skip the loop.
				for (byte b = 0, length = (byte) GameScreen.enemies.size(); b < length; ++b)
				{
					final Enemy enemy = (Enemy) GameScreen.enemies.elementAt(b);
					enemy.apply(player, player.bounds(), player.layer, skillDamage, (byte) 20, board);
					if (enemy.blows != null)
					{
						for (byte idx = 0, count = (byte) enemy.blows.length; idx < count; ++idx)
						{
							// Blow slots may be null and are skipped.
							if (enemy.blows[idx] != null)
							{
								enemy.blows[idx].apply(player, player.bounds(), player.layer, skillDamage, (byte) 10, board);
							}
						}
					}
				}
			}
			break;

		default:
			return;
		}
	}

	/**
	 * Loops through the current row: with interval 3 it advances on counters 0, 3, 6 and so on,
	 * wrapping to frame 0 after the last frame.
	 */
	private void advanceFrame(Animation anim, int interval)
	{
		if (Display.frameCounter % interval == 0)
		{
			if (this.frameIndex < Animation.frameCount(anim, this.state) - 1)
			{
				this.frameIndex++;
			}
			else
			{
				this.frameIndex = 0;
			}
		}
	}

	/**
	 * Kinds 11 and 12 have no case here and draw nothing.
	 */
	public final void draw(Graphics g)
	{
		if (!this.visible)
		{
			return;
		}
		else if (delay > 0)
		{
			return;
		}
		else
		{
			switch (kind)
			{
			case 13:
				draw_ICESKILL(g);
				break;
				
			case 14:
				draw_XIEYANG(g);
				break;				

			case 2:
				draw_BALL(g);
				break;

			case 3:
				draw_FIRE(g);
				break;

			case 4:
				draw_WIND(g);
				break;

			case 23:
				draw_XIAOTIANQUAN(g);
				break;

			case 20:
				draw_NAZHASKILL(g);
				break;

			case 24:
				draw_PAGODA(g);
				break;

			case 25:
				draw_SHANGDIAN(g);
				break;

			case 28:
				draw_SHANGDIANALT(g);
				break;

			case 26:
				draw_CGTWSKILL(g);
				break;

			case 27:
				draw_ZZTWSKILL(g);
			}
			return;
		}
	}


	/**
	 * Draws at fixed screen positions that ignore x, y and the camera, always from row 0; the
	 * groups appear as tick passes 0, 2 and 4, giving 6, then 12, then 16 sprites.
	 */
	private void draw_XIEYANG(Graphics g)
	{
		if(this.showing)
		{
			if(tick >= 0)
			{
				Draw.drawFrame(g, Projectile.xieyangAnim, 270, 60, 0, this.frameIndex, this.facingRight);
				Draw.drawFrame(g, Projectile.xieyangAnim, 370, 300, 0, this.frameIndex, this.facingRight);
				Draw.drawFrame(g, Projectile.xieyangAnim, 170, 120, 0, this.frameIndex, this.facingRight);
				Draw.drawFrame(g, Projectile.xieyangAnim, 470, 240, 0, this.frameIndex, this.facingRight);
				Draw.drawFrame(g, Projectile.xieyangAnim, 370, 120, 0, this.frameB, this.facingRight);
				Draw.drawFrame(g, Projectile.xieyangAnim, 270, 240, 0, this.frameB, this.facingRight);
			}
			if(tick >= 2)
			{
				Draw.drawFrame(g, Projectile.xieyangAnim, 370, 60, 0, this.frameB, this.facingRight);
				Draw.drawFrame(g, Projectile.xieyangAnim, 270, 300, 0, this.frameB, this.facingRight);
				Draw.drawFrame(g, Projectile.xieyangAnim, 270, 120, 0, this.frameB, this.facingRight);
				Draw.drawFrame(g, Projectile.xieyangAnim, 370, 240, 0, this.frameB, this.facingRight);
				Draw.drawFrame(g, Projectile.xieyangAnim, 170, 240, 0, this.frameIndex, this.facingRight);
				Draw.drawFrame(g, Projectile.xieyangAnim, 470, 120, 0, this.frameIndex, this.facingRight);
				
			}
			if(tick >= 4)
			{
				Draw.drawFrame(g, Projectile.xieyangAnim, 240, 180, 0, this.frameC, this.facingRight);
				Draw.drawFrame(g, Projectile.xieyangAnim, 400, 180, 0, this.frameC, this.facingRight);
				Draw.drawFrame(g, Projectile.xieyangAnim, 140, 180, 0, this.frameC, this.facingRight);
				Draw.drawFrame(g, Projectile.xieyangAnim, 500, 180, 0, this.frameC, this.facingRight);
			}
		}
	}
	
	/**
	 * Converts world to screen position by subtracting the camera: with x=500 and cameraX=320, the
	 * frame is drawn at 180.
	 */
	private void draw_ICESKILL(Graphics g)
	{
		Draw.drawFrame(g, Projectile.iceSkillAnim, this.x - Camera.cameraX, this.y - Camera.cameraY, this.state, this.frameIndex, this.facingRight);
	}	

	private void draw_BALL(Graphics g)
	{
		Draw.drawFrame(g, Projectile.ballAnim, this.x - Camera.cameraX, this.y - Camera.cameraY, this.state, this.frameIndex, this.facingRight);
	}

	private void draw_FIRE(Graphics g)
	{
		Draw.drawFrame(g, Projectile.fireballAnim, this.x - Camera.cameraX, this.y - Camera.cameraY, this.state, this.frameIndex, this.facingRight);
	}

	private void draw_WIND(Graphics g)
	{
		Draw.drawFrame(g, Projectile.windAnim, this.x - Camera.cameraX, this.y - Camera.cameraY, this.state, this.frameIndex, this.facingRight);
	}

	private void draw_PAGODA(Graphics g)
	{
		Draw.drawFrame(g, Projectile.pagodaAnim, this.x - Camera.cameraX, this.y - Camera.cameraY, this.state, this.frameIndex, this.facingRight);
	}

	private void draw_NAZHASKILL(Graphics g)
	{
		Draw.drawFrame(g, Projectile.nazhaSkillAnim, this.x - Camera.cameraX, this.y - Camera.cameraY, this.state, this.frameIndex, this.facingRight);
	}

	private void draw_SHANGDIAN(Graphics g)
	{
		Draw.drawFrame(g, Projectile.shangdianAnim, this.x - Camera.cameraX, this.y - Camera.cameraY, this.state, this.frameIndex, this.facingRight);
	}

	private void draw_CGTWSKILL(Graphics g)
	{
		Draw.drawFrame(g, Projectile.cgtwSkillAnim, this.x - Camera.cameraX, this.y - Camera.cameraY, this.state, this.frameIndex, this.facingRight);
	}

	private void draw_ZZTWSKILL(Graphics g)
	{
		Draw.drawFrame(g, Projectile.zztwSkillAnim, this.x - Camera.cameraX, this.y - Camera.cameraY, this.state, this.frameIndex, this.facingRight);
	}

	private void draw_SHANGDIANALT(Graphics g)
	{
		Draw.drawFrame(g, Projectile.shangdianAltAnim, this.x - Camera.cameraX, this.y - Camera.cameraY, this.state, this.frameIndex, this.facingRight);
	}

	private void draw_XIAOTIANQUAN(Graphics g)
	{
		Draw.drawFrame(g, Projectile.xiaoTianquanAnim, this.x - Camera.cameraX, this.y - Camera.cameraY, this.state, this.frameIndex, this.facingRight);
	}
}
