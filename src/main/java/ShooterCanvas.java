/*
 * Drives a first-person shooter on a Siemens phone. run performs one game tic: it resolves shots,
 * moves enemies, applies damage and repaints. keyPressed turns keys into level moves, weapon
 * changes and item pickups. Each paint calls prepaint, which reads the level's 3x3 view matrix and
 * sets the visibility, frames and positions of preloaded wall, object and enemy sprites held by
 * one GraphicObjectManager; the HUD is then drawn and the 104x80 off-screen image is copied to the
 * display. start must load the level and all graphics before any paint or tic, and the shooting
 * and playerHit counters are shared between key handling and the tic loop.
 */
import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.GraphicObjectManager;
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;
import com.siemens.mp.game.Sprite;
import com.siemens.mp.game.Vibrator;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShooterCanvas extends Canvas {
    public Shooter parent;
    private static Image lifeImg;
    private static Image armImg;
    /**
     * One image per facing; paint picks the entry with level.getDirection(), so directions must
     * lie in 0 to 3.
     */
    private static Image[] compass=new Image[4];
    public GraphicObjectManager gfxManager;
    /**
     * Off-screen 104x80 buffer; sprites, HUD and the loading bar are all drawn into it and then
     * copied to the display with blitToScreen.
     */
    public ExtendedImage gameScreen;
    
    public boolean gameOver=false;
    public boolean gamePaused=false;
    
    /**
     * Counts loading steps; advanceLoad turns it into a percentage and a bar width in pixels. It
     * is static and only ever increased.
     */
    public static byte loadPing=0;
    
    /**
     * Tic counter cycling through 0 to 999; run derives the clock and the enemy schedule from its
     * remainders.
     */
    int tic=0;
    ShooterTimer timer=null;
    ShooterLevel level=new ShooterLevel();
    SChar schar=null;
    Melody fire;
    /**
     * Elapsed game time in units of ten tics, reset by start and restart and passed to the
     * high-score check.
     */
    public long time=0;
    
    /**
     * Index 0 is the floor and ceiling; indices 1 to 33 are wall pieces matching entries 0 to 32
     * of names, position and dimension.
     */
    private static Sprite[] tileSet=new Sprite[34];
    /**
     * These pickup and enemy arrays hold pairs: the even index is the near version (view row 2)
     * and the odd index the far version (row 1) of one kind, e.g. weap[6] and weap[7] for weapon
     * code 13.
     */
    private static Sprite[] weap=new Sprite[10];
    private static Sprite[] ammo=new Sprite[10];
    private static Sprite[] enemy=new Sprite[6];
    /**
     * Held-weapon sprites, one per weapon slot, each with two frames: 0 at rest and 1 during
     * recoil.
     */
    private static Sprite[] nWeap=new Sprite[5];
    private static Sprite[] health=new Sprite[2];
    private static Sprite[] armor=new Sprite[2];
    private static Sprite[] eBlood=new Sprite[2];
    private static Sprite hitSpr;
    private static Sprite handsSpr;
    /**
     * Three digit sprites per HUD counter (hundreds, tens, ones); frame n shows digit n.
     */
    public Sprite[] healthNumSpr=new Sprite[3];
    public Sprite[] ammoNumSpr=new Sprite[3];
    public Sprite[] armorNumSpr=new Sprite[3];
    
    /**
     * Countdown of the current shot, set on KEY_NUM5 and decremented once per tic; the hit, its
     * sound and the recoil frame are tied to particular values of it.
     */
    private byte shooting=0;
    /**
     * Tics left for the hit overlay to flicker after the player takes damage.
     */
    private byte playerHit=0;
    private static byte[][] dim_wea={{32,9},{24,6},{24,32}};
    /**
     * Pickup sprite width and height: row 0 near size, row 1 far size. Images are one bit per
     * pixel, so a frame takes width/8*height bytes.
     */
    public static byte[][] dim_obj={{40,20},{24,14}};
    /**
     * Near (32x32) and far (24x24) size of enemy and blood sprites.
     */
    private static byte[][] dim_sol={{32,32},{24,24}};
    private static byte[][] dim_amm={{32,32},{32,24}};
    

    
    /**
     * X positions per column (left, centre, right): row 0 for near sprites, row 1 for far ones;
     * blood_pos and obj_pos use the same layout.
     */
    public static byte[][] monster_pos={{-23,29,79},{-16,32,69}};
    public static byte[][] blood_pos={{-19,27,78},{-16,32,69}};
    public static byte[] close_chest_pos={-6,26,68};
    public static byte[][] obj_pos={{-28,24,79},{-2,34,74}};
    
    //the image name of each wall tile
    private static String[] names={"36_2_center","36_2_side_left","36_2_side_right","40_2_center","40_2_side_left","40_2_side_right","44_2_center","44_2_side_left","44_2_side_right","36_1_center","36_1_left","36_1_right","36_1_side_left","36_1_side_right","40_1_center","40_1_left","40_1_right","40_1_side_left","40_1_side_right","44_1_center","44_1_left","44_1_right","44_1_side_left","44_1_side_right","36_0_center","36_0_left","36_0_right","40_0_center","40_0_left","40_0_right","44_0_center","44_0_left","44_0_right"};        
    
    //their position
    public byte[][] position={{33,7},{0,7},{56,7},{33,7},{0,7},{56,7},{33,7},{0,7},{56,7},{25,4},{25,5},{57,5},{0,4},{65,4},{25,4},{25,5},{57,5},{0,4},{65,4},{25,4},{25,5},{57,5},{0,4},{65,4},{0,0},{0,0},{65,0},{0,0},{0,0},{65,0},{0,0},{0,0},{65,0}};
          
    //and dimension       
    public static byte[][] dimension={{24,9},{40,9},{40,9},{24,9},{40,9},{40,9},{24,9},{40,9},{40,9},{40,21},{8,20},{8,20},{32,21},{32,21},{40,21},{8,20},{8,20},{32,21},{32,21},{40,21},{8,20},{8,20},{32,21},{32,21},{96,40},{32,40},{32,40},{96,40},{32,40},{32,40},{96,40},{32,40},{32,40}};
    
     
    /**
     * Creates the off-screen buffer, the sprite manager and the character; on failure the error is
     * only printed and those fields stay null. Graphics are loaded in start, not here.
     */
    public ShooterCanvas(Shooter shooter) { 
    	parent=shooter;
		fire=createFireMelody();
		try {
		    gameScreen=new ExtendedImage(Image.createImage(104,80));
		    gfxManager=new GraphicObjectManager();
		    schar=new SChar();
	  	}
	  	catch (Exception e) {
	  	    System.out.println("error init canvas: "+e);
	  	}
    }
    /**
     * Resets the character, loads the level file and then all graphics. loadGrafix runs only when
     * loadLevel returns normally, and any exception is discarded. No timer is started here.
     */
    public void start() {
		schar.init();
		try {
		    level.loadLevel("leveltest.dat");
		   loadGrafix();
		}
		catch (Exception e){}
		gameOver=false;
		time=0;
	}
	/**
	 * Starts a new round on the already loaded sprites: hides the held weapon, shows the bare
	 * hands, resets the character and builds a fresh level from the same file.
	 */
	public void restart(){
		System.gc();
		if (schar.getCurrentWeapon()!=-1) nWeap[schar.getCurrentWeapon()].setVisible(false);
		else handsSpr.setVisible(false);
		handsSpr.setVisible(true);
		schar.init();
		level=new ShooterLevel();
        level.loadLevel("leveltest.dat");			
		gameOver=false;
		time=0;
	}
	
	/**
	 * Handles one key, then checks the cell the player now stands on for a pickup and repaints.
	 * Each extra numeric code shares the action of the case it falls through to. Being
	 * synchronized like run, a key cannot change level or weapon state in the middle of a tic.
	 */
	public synchronized void keyPressed(int keyCode) {
	byte item=0;
	switch (keyCode) {
	    
	    case -62: 
	    case Canvas.KEY_NUM6:
		level.turnRight();
		break;	    
	    case -61:
	    case Canvas.KEY_NUM4:
		level.turnLeft();
		break;	
	    case Canvas.KEY_NUM2:
		level.forward();
		break;	
	    case -12:
	    case -4:
	    case 4:
			pause();
			gamePaused=true;
	    	 parent.showMenu();
	    	break;
	    case Canvas.KEY_POUND:
	    case Canvas.KEY_STAR:
		 pause();
			gamePaused=true;
	    	 parent.showMinimap();
		    break;
	    case Canvas.KEY_NUM5:
		// A new shot starts only once the previous countdown has reached 0; the start value is the
		// weapon's recul entry, or 5 with bare hands (weapon -1).
		if (shooting==0) {
		    if (schar.getCurrentWeapon()!=-1)
		    shooting=schar.recul[schar.getCurrentWeapon()]; else shooting=5;      
		    }
		break;	
	    case Canvas.KEY_NUM7:
		level.strafeLeft();
	    break;
	    case Canvas.KEY_NUM8:
		level.backward();
	    break;
	    case Canvas.KEY_NUM9:
		level.strafeRight();
	    break;
	    // Hide the sprite of the current weapon, or the hands when it is -1, step the selection,
	    // then show the new one; KEY_NUM3 and weapon pickups use the same sequence.
	    case Canvas.KEY_NUM1:
		if (schar.getCurrentWeapon()!=-1) nWeap[schar.getCurrentWeapon()].setVisible(false);
		else handsSpr.setVisible(false);
		schar.descWeapon();
		if (schar.getCurrentWeapon()!=-1) nWeap[schar.getCurrentWeapon()].setVisible(true);
		else handsSpr.setVisible(true);
		break;
	    case Canvas.KEY_NUM3:
		if (schar.getCurrentWeapon()!=-1) nWeap[schar.getCurrentWeapon()].setVisible(false);
		else handsSpr.setVisible(false);
		schar.incWeapon();
		if (schar.getCurrentWeapon()!=-1) nWeap[schar.getCurrentWeapon()].setVisible(true);
		else handsSpr.setVisible(true);
		break;	
	    case Canvas.KEY_NUM0:
		level.action();
	    break;
	    case -59:
		level.forward();
		break;
	    case -60:
		level.backward();
		break;
	}
	// Cell code under the player after the move: 21 to 24 clips, 5 armor, 9 health, 10 to 14
	// weapons. The cell is cleared only when the character accepts the item, so a refused item
	// stays in place.
	item=level.getCurrent();
	
	 switch (item) {
	    case 21:
	    case 22:
	    case 23:
	    case 24: //analyse what the item contains, then try to add it to the characters inventory
		// Clip type is the code minus 20, so code 23 adds clip type 3.
		if (schar.addClip((byte) (item-20))) level.setCurrent((byte) 0);
		break;
	    case 5: 
		if (schar.addArmor()) level.setCurrent((byte) 0);    
		break;
	    case 9:
		if (schar.addHealth()) level.setCurrent((byte) 0); 
		break; 
	    case 10:
	    case 11:  
	    case 12:  
	    case 13:
	    case 14: if (schar.getCurrentWeapon()!=-1) nWeap[schar.getCurrentWeapon()].setVisible(false);
				else handsSpr.setVisible(false);
				// Weapon slot is the code minus 10, e.g. code 12 selects slot 2; this pickup is
				// always removed from the cell.
				schar.setWeapon((byte) (item-10));
				if (schar.getCurrentWeapon()!=-1) nWeap[schar.getCurrentWeapon()].setVisible(true);
				else handsSpr.setVisible(true);
				level.setCurrent((byte) 0);
	}
	repaint();
	}
	//pause the game and stop the timer
	
	synchronized void pause(){
		// A second call has no effect while no timer exists; otherwise the timer is stopped and
		// dropped, so resume must build a new one.
		if (timer==null) return;
		gamePaused=true;
		timer.stop();
		timer=null;
	}
	
	//resume game if it's paused temporarily
	
	synchronized void resume() {
		// A fresh timer bound to this canvas replaces the one discarded by pause.
		timer=new ShooterTimer(this);
		gamePaused=false;
	}
	
	//run one tic of the timer
	
    public synchronized void run() {
    	// Order per tic: win check, clock, shot resolution, feedback, enemy phase, recoil frame,
    	// countdown, hit overlay, repaint. With no monsters left the timer is stopped and the
    	// elapsed time is offered as a high score, but the rest of this tic still runs.
    	if (level.getNoMonsters()==0) {
			pause();
			parent.isHighScore(time);
		}
		// tic wraps at 1000, a multiple of 10, so time keeps advancing on every tenth tic across
		// the wrap.
		tic=(tic+1)%1000;
		if (tic%10==0) time++;
		if (schar.getCurrentWeapon()!=-1) {
			// The hit is resolved on the first tic after KEY_NUM5, while shooting still equals its
			// start value. If schar.fire() returns false, the next weapon is selected by
			// simulating KEY_NUM3.
			if (shooting==schar.recul[schar.getCurrentWeapon()]) {
				level.shootMonsters(schar);  
				if (!schar.fire()) keyPressed(Canvas.KEY_NUM3);
			}
		} else {
			if (shooting==5) {
				level.shootMonsters(schar);
			}
		}  
		if (schar.getCurrentWeapon()!=-1) {
			 // Sound and vibration come two tics after the hit. Example with a recul of 6: hit at
			 // 6, feedback at 4, recoil frame while the value is above 1, i.e. from 6 down to 2.
			 // Bare hands use 5 and 3.
			 if (shooting==schar.recul[schar.getCurrentWeapon()]-2)  	{
				if (parent.vibraOn) Vibrator.triggerVibrator(schar.getVibraLong());
			    if (parent.soundOn) fire.play();
			} 
			} else {
			if (shooting==3) {
				if (parent.vibraOn) Vibrator.triggerVibrator(schar.getVibraLong());
			    		    if (parent.soundOn) fire.play();
			}
		}
	    
		// On every tenth tic enemies move and attack; on tics five past that, their damage flags
		// are cleared instead.
		if (tic%5==0) {
		    if (tic%10==0) {
				 // A positive return is the damage dealt to the player by this move.
				 int damage=level.moveAllEnemies(); 
				 if (damage>0) {
				     if (parent.vibraOn) Vibrator.triggerVibrator(100);
				     playerHit=3;  //if there's a attacking monster next to player turn screen to red for a short time
				     // setHit returning false ends the game: the timer stops and the game-over
				     // screen is shown.
				     if (!schar.setHit(damage)) { //sub the hit from the players health
					    pause();
				 		gamePaused=true;
						parent.showGameOver();
					 }
				 }
		    }
		    else level.clearDemageOfEnemis();
		}
	    
		
		
		//recoil frame of the held weapon
	    
		if (shooting>1) {
		    if (schar.getCurrentWeapon()!=-1) nWeap[schar.getCurrentWeapon()].setFrame(1);
		    else handsSpr.setFrame(1);
		} else {
		    if (schar.getCurrentWeapon()!=-1) nWeap[schar.getCurrentWeapon()].setFrame(0);
		    else handsSpr.setFrame(0);
		 }
		if (shooting>0) shooting--;
		
		if (playerHit>0) {
			playerHit--;
			// While the hit counter runs, the overlay shows on a tic only when Shooter.rand(3)
			// returns 0, which makes it flicker.
			if (Shooter.rand(3)==0) hitSpr.setVisible(true);
			else  hitSpr.setVisible(false);
		} else {
			hitSpr.setVisible(false);
			
		}

		repaint();

	}
    
    /**
     * Splits the ammo of the current weapon into three decimal digits. Example: 47 gives 47/100=0,
     * then 47/10=4, then 7, so frames 0, 4, 7. Digits are hidden when the weapon index is 0 or -1.
     * Values must stay within 0 to 999 to map onto the ten digit frames.
     */
    public void drawAmmo(){
		if (schar.getCurrentWeapon()>0) {
			int number=100;
			int index=0;
			int temp=schar.ammo[schar.getCurrentWeapon()];
			for (int j=0;j<=2;j++) {
				index=temp/number;
			    temp-=index*number;
				number/=10;
				ammoNumSpr[j].setVisible(true);
				ammoNumSpr[j].setFrame(index);
			}
		} else {
				for (int j=0;j<=2;j++)
				ammoNumSpr[j].setVisible(false);
		}
	}
	/**
	 * Same three-digit split as drawAmmo, applied to the armor value; these digits are never
	 * hidden.
	 */
	public void drawArmor() {
		int index=0;
		int number=100;
		int temp=schar.armor;
		
		for (int j=0;j<=2;j++){
			index=temp/number;
			temp-=index*number;
			number/=10;
			armorNumSpr[j].setFrame(index);
		}
	}
	/**
	 * Same three-digit split for the health value.
	 */
	public void drawHealth() {
		int number=100;
		int index=0;
		int temp=schar.health;
		for (int j=0;j<=2;j++){
			index=temp/number;
			temp-=index*number;
			number/=10;
			healthNumSpr[j].setFrame(index);
		}
	}

	/**
	 * Maps the level's 3x3 view matrix onto sprite visibility. Row 0 is the far row and row 2 the
	 * nearest; columns are left, centre and right. Wall values 1, 2 and 3 select the 40, 36 and 44
	 * image groups; other codes in rows 1 and 2 are items or enemies.
	 */
	public void prepaint() {
		drawAmmo();
		drawHealth();
		drawArmor();
		byte[][] viewMatrix;
		
		// Every wall piece is hidden first, so only those selected below are drawn; tileSet[0] is
		// left as it is.
		for (int i=1;i<=33;i++) tileSet[i].setVisible(false);
	
		viewMatrix=level.getViewMatrix();
		// A centre wall right in front fills the view: only that piece is shown, and the method
		// returns without touching the object and enemy sprites.
		if (viewMatrix[2][1]==1) {
		    tileSet[28].setVisible(true); 
		    return;
		} else { 
			// Reset all object and enemy sprites; the loop below re-enables those present in rows
			// 1 and 2.
			for (int i=0;i<enemy.length;i++) enemy[i].setVisible(false);
			for (int i=0;i<ammo.length;i++) ammo[i].setVisible(false);
			for (int i=0;i<weap.length;i++) weap[i].setVisible(false);
			for (int i=0;i<health.length;i++) health[i].setVisible(false);
			for (int i=0;i<armor.length;i++) armor[i].setVisible(false);
			for (int i=0;i<eBlood.length;i++) eBlood[i].setVisible(false);
	
			// Row 1 uses the odd far sprites with obj_pos[1] and y 12; row 2 uses the even near
			// sprites with obj_pos[0] and y 20.
			for (int i=0;i<3;i++) {
			    	switch (viewMatrix[1][i]) {
				case 22:
				case 23:
				// Ammo codes 22 to 24 map to far sprites 1, 3 and 5.
				case 24: ammo[2*(viewMatrix[1][i]-22)+1].setVisible(true);
								 	 ammo[2*(viewMatrix[1][i]-22)+1].setPosition(obj_pos[1][i],12);
								 	 break;
				case 5:   armor[1].setVisible(true);
								 	 armor[1].setPosition(obj_pos[1][i],12);
							     	 break;
				case 9:     health[1].setVisible(true);
								 	 health[1].setPosition(obj_pos[1][i],12);
							     	 break;
				case 6:
				case 7:
				case 8: {
								 	  // Enemy codes 6 to 8 map to far sprites 1, 3 and 5; the
								 	  // Enemy object from the level decides the frame.
								 	  int number=2*(viewMatrix[1][i]-6)+1;
								 	  Enemy theEnemy=level.getEnemy(1,i);
									   enemy[number].setVisible(true);
									  
								 	  enemy[number].setPosition(monster_pos[1][i],1);
								 	  if (theEnemy!=null) {
							     	      if (theEnemy.isHit) {
							     	          eBlood[1].setVisible(true);
							 	          eBlood[1].setPosition(blood_pos[1][i],1);							     	      
							     	      }
								 	      // A firing enemy alternates frames 4 and 5 on each
								 	      // paint. Otherwise the frame comes from the enemy for
								 	      // the player's facing, and -1 removes the enemy from the
								 	      // level.
								 	      if (theEnemy.isFiring) {
								 			if (enemy[number].getFrame()==4) enemy[number].setFrame(5);
								 			else enemy[number].setFrame(4);
								 	      }
								 	      else {
								 			if (theEnemy.getFrame(level.direction)!=-1)
								 				enemy[number].setFrame(theEnemy.getFrame(level.direction));
								 			else {
								 				level.eliminateEnemy(theEnemy);
								 				theEnemy=null;
								 				 enemy[number].setVisible(true);
								 			}
								 	      }
							 		  }
							     	  break;
							}
				case 10:
				case 11: 
				case 12: 
				case 13: 
				// Weapon codes 10 to 14 map to far sprites 1, 3, 5, 7 and 9.
				case 14: weap[2*(viewMatrix[1][i]-10)+1].setVisible(true);
								 	weap[2*(viewMatrix[1][i]-10)+1].setPosition(obj_pos[1][i],12);
							     	break;
			    	} 
			    	
			    	switch (viewMatrix[2][i]) {
				case 22:
				case 23:
				case 24: ammo[2*(viewMatrix[2][i]-22)].setVisible(true);
								 	 ammo[2*(viewMatrix[2][i]-22)].setPosition(obj_pos[0][i],20);
							     	 break;
				case 5:   armor[0].setVisible(true);
								 	 armor[0].setPosition(obj_pos[0][i],20);
							     	 break;
				case 9:     health[0].setVisible(true);
								 	 health[0].setPosition(obj_pos[0][i],20);
							     	 break;
				case 6:
				case 7:
				case 8: {
									// Near enemy sprites are the even ones, 0, 2 and 4, placed at
									// y 8.
									int number=2*(viewMatrix[2][i]-6);
									Enemy theEnemy=level.getEnemy(2,i);
									enemy[number].setVisible(true);
						     		enemy[number].setPosition(monster_pos[0][i],8);
						     		if (theEnemy!=null) {
								 	    if (theEnemy.isHit) {
								     		eBlood[0].setVisible(true);
									 		eBlood[0].setPosition(blood_pos[0][i],10);
								         }
								 	    if (theEnemy.isFiring) {
								 			if (enemy[number].getFrame()==4) enemy[number].setFrame(5);
								 			else enemy[number].setFrame(4);
								 		} else {
								 			if (theEnemy.getFrame(level.direction)!=-1)
								 				enemy[number].setFrame(theEnemy.getFrame(level.direction));
								 			else {
								 				level.eliminateEnemy(theEnemy);
								 				theEnemy=null;
								 				enemy[number].setVisible(true);
								 			}
								 	    }
							 		}
									break;
									}
				case 10:
				case 11: 
				case 12: 
				case 13: 
				case 14: weap[2*(viewMatrix[2][i]-10)].setVisible(true);
								 	weap[2*(viewMatrix[2][i]-10)].setPosition(obj_pos[0][i],20);
							     	break;
			    	}
			 }
			
			// Far row: each column picks its piece from the group given by its value; e.g. value 2
			// on the left shows tileSet[2], the names entry 36_2_side_left.
			if (viewMatrix[0][0]==1) tileSet[5].setVisible(true);
			else if (viewMatrix[0][0]==2)  tileSet[2].setVisible(true);
			else if (viewMatrix[0][0]==3)  tileSet[8].setVisible(true);
			if (viewMatrix[0][1]==1) tileSet[4].setVisible(true);
			else if (viewMatrix[0][1]==2)  tileSet[1].setVisible(true);
			else if (viewMatrix[0][1]==3)  tileSet[7].setVisible(true);	
			if (viewMatrix[0][2]==1) tileSet[6].setVisible(true);
			else if (viewMatrix[0][2]==2) tileSet[3].setVisible(true);
			else if (viewMatrix[0][2]==3)  tileSet[9].setVisible(true);	
	
			// Middle row, left column: the side piece shows only while the near-left cell is not
			// 1, but the front piece of the same cell shows either way.
			if (viewMatrix[1][0]!=0){
			    if ((viewMatrix[2][0]!=1)&&(viewMatrix[1][0]==1))     
				tileSet[18].setVisible(true);
			    else if ((viewMatrix[2][0]!=1)&&(viewMatrix[1][0]==2)) 
				tileSet[13].setVisible(true);
			    else if ((viewMatrix[2][0]!=1)&&(viewMatrix[1][0]==3)) 
				tileSet[23].setVisible(true);
			}
			if (viewMatrix[1][0]==1) tileSet[16].setVisible(true);
			else if (viewMatrix[1][0]==2)  tileSet[11].setVisible(true);
			else if (viewMatrix[1][0]==3)  tileSet[21].setVisible(true);
	
			// Centre of the middle row: both checks pick the same front piece, so it shows
			// whenever the cell holds 1, 2 or 3.
			if (viewMatrix[1][1]!=0){
			    if ((viewMatrix[2][1]!=1)&&(viewMatrix[1][1]==1))     
				tileSet[15].setVisible(true);
			    else if ((viewMatrix[2][1]!=1)&&(viewMatrix[1][1]==2)) 
				tileSet[10].setVisible(true);
			    else if ((viewMatrix[2][1]!=1)&&(viewMatrix[1][1]==3)) 
				tileSet[20].setVisible(true);
			}
			if (viewMatrix[1][1]==1) tileSet[15].setVisible(true);
			else if (viewMatrix[1][1]==2)  tileSet[10].setVisible(true);
			else if (viewMatrix[1][1]==3)  tileSet[20].setVisible(true);
	    
		// Middle row, right column: same rule as the left column, using the right-hand side and
		// front pieces.
		if(viewMatrix[1][2]!=0){
		    if ((viewMatrix[2][2]!=1)&&(viewMatrix[1][2]==1))     tileSet[19].setVisible(true);
		    else if ((viewMatrix[2][2]!=1)&&(viewMatrix[1][2]==2)) tileSet[14].setVisible(true);
		    else if ((viewMatrix[2][2]!=1)&&(viewMatrix[1][2]==3)) tileSet[24].setVisible(true);
		}
		if (viewMatrix[1][2]==1) tileSet[17].setVisible(true);
		else if (viewMatrix[1][2]==2)  tileSet[12].setVisible(true);
		else if (viewMatrix[1][2]==3)  tileSet[22].setVisible(true);
	    
		// Nearest row: full-height left, centre and right pieces. A centre value of 1 never
		// reaches this point because of the early return above.
		if (viewMatrix[2][0]==1) tileSet[29].setVisible(true);
		else if (viewMatrix[2][0]==2)  tileSet[26].setVisible(true);
		else if (viewMatrix[2][0]==3)  tileSet[32].setVisible(true);
		if (viewMatrix[2][1]==1) tileSet[28].setVisible(true);
		else if (viewMatrix[2][1]==2)  tileSet[25].setVisible(true);
		else if (viewMatrix[2][1]==3)  tileSet[31].setVisible(true);
		if (viewMatrix[2][2]==1) tileSet[30].setVisible(true);
		else if (viewMatrix[2][2]==2)  tileSet[27].setVisible(true);
		else if (viewMatrix[2][2]==3)  tileSet[33].setVisible(true);
	
	    
	}

 }  
 
    /**
     * Builds the frame in gameScreen. prepaint must run before gfxManager.paint so the visibility
     * changes apply to this frame. Next come the HUD images with anchor 20 (TOP|LEFT) and a filled
     * rectangle at the right edge behind the compass, then the buffer is copied to the display.
     * Exceptions are only printed.
     */
    public void paint(Graphics g) {
	try {
		gameScreen.clear((byte)0);
		prepaint();
		gfxManager.paint(gameScreen,-1,0);
	    gameScreen.getImage().getGraphics().drawImage(schar.imageH, 0, 40, 20);
	    gameScreen.getImage().getGraphics().drawImage(lifeImg,41, 41, 20);
	    gameScreen.getImage().getGraphics().drawImage(schar.weap_ammo, 61, 41, 20);
	    gameScreen.getImage().getGraphics().drawImage(armImg, 81, 41, 20);
	    gameScreen.getImage().getGraphics().setColor(0);
	    gameScreen.getImage().getGraphics().fillRect(90,0,104,40);
	    gameScreen.getImage().getGraphics().setColor(1);
	    gameScreen.getImage().getGraphics().drawImage(compass[level.getDirection()],91, 5, 20);
	    gameScreen.blitToScreen(0,0);

	} 
	  	catch (Exception e) {
	  	    System.out.println(e);
	  	}
    }
 
    /**
     * Reads each sprite's bitmap and mask and registers the sprite with the manager. Objects
     * inserted at fixed indices 23 and 26 land among the wall pieces that loadWallSet added
     * before, which is the order loadGrafix uses.
     */
    public void loadSprites() throws Exception{
		byte[] temp_byte=null,mask_byte=null;
		//enemies death-blood
		for (int i=0;i<eBlood.length;i++) {
			// Both blood sprites read the file blood0; i%2 picks the near (32x32) or far (24x24)
			// size.
			temp_byte=ReadByteArray("bl/blood"+i/2+".rim",dim_sol[i%2][0]/8*dim_sol[i%2][1]);
			mask_byte=ReadByteArray("bl/blood"+i/2+"_m.rim",dim_sol[i%2][0]/8*dim_sol[i%2][1]);
			eBlood[i]=new Sprite(temp_byte,0,dim_sol[i%2][0],dim_sol[i%2][1],mask_byte,0,1);
			gfxManager.insertObject(eBlood[i],23);
		}
		
		//larger enemy sprites
	    for (int i=0;i<enemy.length;i++) {
			if(i%2==0) {
			    // Enemy files hold 8 frames, hence the extra factor 8. This pass loads the even,
			    // near versions; the next loads the odd, far ones, each also inserted at index 26.
			    temp_byte=ReadByteArray("s1/soldier"+i/2+"_"+i%2+".rim",dim_sol[i%2][0]/8*dim_sol[i%2][1]*8);
			    advanceLoad(1);
			    mask_byte=ReadByteArray("s1/soldier"+i/2+"_"+i%2+"_m.rim",dim_sol[i%2][0]/8*dim_sol[i%2][1]*8);
			    enemy[i]=new Sprite(temp_byte,0,dim_sol[i%2][0],dim_sol[i%2][1],mask_byte,0,8);
			    enemy[i].setVisible(false);
			    enemy[i].setPosition(33,8+i%2*8);
			    gfxManager.insertObject(enemy[i],26);
			}
	    }
	    //smaller enemy sprites
	    for (int i=0;i<enemy.length;i++) {
			if(i%2==1) {
			    temp_byte=ReadByteArray("s1/soldier"+i/2+"_"+i%2+".rim",dim_sol[i%2][0]/8*dim_sol[i%2][1]*8);
			    advanceLoad(1);
			    mask_byte=ReadByteArray("s1/soldier"+i/2+"_"+i%2+"_m.rim",dim_sol[i%2][0]/8*dim_sol[i%2][1]*8);
			    enemy[i]=new Sprite(temp_byte,0,dim_sol[i%2][0],dim_sol[i%2][1],mask_byte,0,8);
			    enemy[i].setVisible(false);
			    enemy[i].setPosition(33,8+i%2*8);
			    gfxManager.insertObject(enemy[i],26);
			}
	    }
	    
	    //weapons lying in the level
	    for (int i=0;i<weap.length;i++) {
			// Lying weapons w0 to w4, each in a near (_0, 40x20) and a far (_1, 24x14) version.
			temp_byte=ReadByteArray("we/w"+i/2+"_"+i%2+".rim",dim_obj[i%2][0]/8*dim_obj[i%2][1]);
			advanceLoad(1);
			mask_byte=ReadByteArray("we/w"+i/2+"_"+i%2+"_m.rim",dim_obj[i%2][0]/8*dim_obj[i%2][1]);
			weap[i]=new Sprite(temp_byte,0,dim_obj[i%2][0],dim_obj[i%2][1],mask_byte,0,1);
			weap[i].setVisible(false);
			gfxManager.insertObject(weap[i],26);
		}

	    //weapons held by the player
	    for (int i=0;i<nWeap.length;i++) {
			// 144 bytes = 24/8*24*2, two 24x24 frames for rest and recoil.
			temp_byte=ReadByteArray("we/w"+i+"_2.rim",144);
			advanceLoad(1);
			mask_byte=ReadByteArray("we/w"+i+"_2_m.rim",144);
			nWeap[i]=new Sprite(temp_byte,0,24,24,mask_byte,0,2);
			nWeap[i].setVisible(false);
			nWeap[i].setPosition(36,16);
			// Held weapons and hands are appended, not inserted, so they come after the scene
			// objects in the manager's list.
			gfxManager.addObject(nWeap[i]);
		}

	    //gun & walking hands
	    temp_byte=ReadByteArray("we/hands.rim",24/8*24*2);
		advanceLoad(1);
		mask_byte=ReadByteArray("we/hands_m.rim",24/8*24*2);
	    handsSpr=new Sprite(temp_byte,0,24,24,mask_byte,0,2);
	    // The hands start visible with frame 1.
	    handsSpr.setFrame(1);
	    handsSpr.setVisible(true);
	    handsSpr.setPosition(33,16);
	    gfxManager.addObject(handsSpr);
	    
		//ammo
	    for (int i=0;i<ammo.length;i++) {
			temp_byte=ReadByteArray("am/a"+i/2+"_"+i%2+".rim",dim_obj[i%2][0]/8*dim_obj[i%2][1]);
			mask_byte=ReadByteArray("am/a"+i/2+"_"+i%2+"_m.rim",dim_obj[i%2][0]/8*dim_obj[i%2][1]);
			ammo[i]=new Sprite(temp_byte,0,dim_obj[i%2][0],dim_obj[i%2][1],mask_byte,0,1);
			gfxManager.insertObject(ammo[i],26);
		}
	   	
		//health
	    for (int i=0;i<health.length;i++) {
			temp_byte=ReadByteArray("ob/he0_"+i%2+".rim",dim_obj[i%2][0]/8*dim_obj[i%2][1]);
			mask_byte=ReadByteArray("ob/he0_"+i%2+"_m.rim",dim_obj[i%2][0]/8*dim_obj[i%2][1]);
			health[i]=new Sprite(temp_byte,0,dim_obj[i%2][0],dim_obj[i%2][1],mask_byte,0,1);
			gfxManager.insertObject(health[i],26);
		}
		
		//armor
	    for (int i=0;i<armor.length;i++) {
			temp_byte=ReadByteArray("ob/ar0_"+i%2+".rim",dim_obj[i%2][0]/8*dim_obj[i%2][1]);
			mask_byte=ReadByteArray("ob/ar0_"+i%2+"_m.rim",dim_obj[i%2][0]/8*dim_obj[i%2][1]);
			armor[i]=new Sprite(temp_byte,0,dim_obj[i%2][0],dim_obj[i%2][1],mask_byte,0,1);
			gfxManager.insertObject(armor[i],26);
		}
	    
	    
	    //hurt bckgnd stuff
		temp_byte=ReadByteArray("hit/hit.rim",40/8*40);
	    mask_byte=ReadByteArray("hit/hit_m.rim",40/8*40);
		// Hit overlay, 40x40 at x 25; run toggles its visibility.
		hitSpr=new Sprite(temp_byte,0,40,40,mask_byte,0,1);
		gfxManager.addObject(hitSpr);
		hitSpr.setVisible(false);
		hitSpr.setPosition(25,0);
	    

		//i don't need these arrays anymore 
	    temp_byte=mask_byte=null; 
	    
    }
    /**
     * Loads the floor and ceiling plus the 33 wall pieces, advancing the loading bar twice per
     * file. That gives 68 steps here and 22 in loadSprites, 90 in all, matching the divisor in
     * advanceLoad.
     */
    public void loadWallSet() throws Exception{
	  	byte[] temp_byte=null,mask_byte=null;
	  	
	  	//floor & ceiling
	  	temp_byte=ReadByteArray("w0/ground1.rim",96*40/8);
		advanceLoad(1);
	  	mask_byte=ReadByteArray("w0/ground1_m.rim",96*40/8);
  		advanceLoad(1);
	  	// tileSet[0] is one 96x40 frame at the origin, outside the range prepaint hides.
	  	tileSet[0]=new Sprite(temp_byte,0,96,40,temp_byte,0,1);
	  	gfxManager.addObject(tileSet[0]);
	  	tileSet[0].setFrame(0);
	  	tileSet[0].setPosition(0,0);
	  	for (int i=1;i<=33;i++) {		  
		    advanceLoad(1);	
		    temp_byte=ReadByteArray("w0/"+names[i-1]+".rim",dimension[i-1][0]*dimension[i-1][1]/8);
			advanceLoad(1);
		    mask_byte=ReadByteArray("w0/"+names[i-1]+"_m.rim",dimension[i-1][0]*dimension[i-1][1]/8);
			// Piece i takes its name, size and position from entry i-1.
			tileSet[i]=new Sprite(temp_byte,0,dimension[i-1][0],dimension[i-1][1],mask_byte,0,1);
			gfxManager.addObject(tileSet[i]);
			tileSet[i].setPosition(position[i-1][0],position[i-1][1]);
			tileSet[i].setVisible(false);
	  	}
		// The middle-row centre pieces 10, 15 and 20 move to index 23, and the near-row 40 pieces
		// 28, 29 and 30 to index 24. This changes their place in the manager's list relative to
		// the other walls and to the object sprites inserted later.
		gfxManager.deleteObject(tileSet[10]);
		gfxManager.insertObject(tileSet[10],23);
		gfxManager.deleteObject(tileSet[15]);
		gfxManager.insertObject(tileSet[15],23);
		gfxManager.deleteObject(tileSet[20]);
		gfxManager.insertObject(tileSet[20],23);
		gfxManager.deleteObject(tileSet[28]);
		gfxManager.insertObject(tileSet[28],24);
		gfxManager.deleteObject(tileSet[29]);
		gfxManager.insertObject(tileSet[29],24);
		gfxManager.deleteObject(tileSet[30]);
		gfxManager.insertObject(tileSet[30],24);

		temp_byte=mask_byte=null;
    }
	/**
	 * Creates nine digit sprites sharing one 10-frame strip (8x16 per digit, 160 bytes, no mask),
	 * placed 6 pixels apart at y 63: health from x 43, ammo from 63, armor from 83. Then it loads
	 * the compass, life and armor icons.
	 */
	public void loadOthers() throws Exception {
	  	byte[] temp_byte=null;
	  	temp_byte=ReadByteArray("num.rim",160);
	  	for (int i=0;i<ammoNumSpr.length;i++) {
	  		ammoNumSpr[i]=new Sprite(temp_byte,0,8,16,null,0,10);
	  		gfxManager.addObject(ammoNumSpr[i]);
	  		ammoNumSpr[i].setVisible(true);
	  		ammoNumSpr[i].setPosition(63+6*i,63);
	  	} 
	  	for (int i=0;i<armorNumSpr.length;i++) {
	  		armorNumSpr[i]=new Sprite(temp_byte,0,8,16,null,0,10);
	  		gfxManager.addObject(armorNumSpr[i]);
	  		armorNumSpr[i].setVisible(true);
	  		armorNumSpr[i].setPosition(83+6*i,63);
	  		armorNumSpr[i].setFrame(3);
	  		
	  	} 
	  	for (int i=0;i<healthNumSpr.length;i++) {
	  		healthNumSpr[i]=new Sprite(temp_byte,0,8,16,null,0,10);
	  		gfxManager.addObject(healthNumSpr[i]);
	  		healthNumSpr[i].setVisible(true);
	  		healthNumSpr[i].setPosition(43+6*i,63);
	  		healthNumSpr[i].setFrame(3);
	  	} 
 		for (int i=0;i<4;i++) compass[i]=Image.createImage("res/compass"+i+".PNG");
 		lifeImg=Image.createImage("res/life.png");
 		armImg=Image.createImage("res/arm.png");
 		temp_byte=null;
 		System.gc();
	}
	  	
	  	/**
	  	 * Order matters: walls first, then the sprites that insert at indices into the wall list,
	  	 * then digits and icons. An exception stops the remaining steps and is discarded.
	  	 */
	  	public void loadGrafix() throws Exception {
		try {
			loadWallSet();
			loadSprites();
			loadOthers();
		}
		catch (Exception e) {
		}	
	 }
	
	/**
	 * Reads up to size bytes of res/ plus the given name through a resource: connection in a
	 * single read call. Any exception is discarded: if opening fails the result is null, otherwise
	 * it is a size-byte array.
	 */
	public byte[] ReadByteArray(String picture_string, int size)  {
			InputStream input = null;
			byte[] temp=null;
			try {
			    System.gc();
				input =Connector.openInputStream("resource:res/" + picture_string);
				temp=new byte[size];
				input.read(temp);
				input.close();
			    input=null;
			}
			catch (Exception e) {
			}
			return temp;
	}
	
	/**
	 * Draws the loading screen straight into gameScreen: the percentage is loadPing*100/90 and the
	 * bar is loadPing pixels wide from x 6, so 45 steps show 50% and a 45-pixel bar.
	 */
	public void advanceLoad(int addNum) {
		loadPing+=addNum;
		gameScreen.clear((byte)0);
		gameScreen.getImage().getGraphics().drawString("loading: "+(loadPing*100/90)+"%",15,29,0);
		gameScreen.getImage().getGraphics().fillRect(6,37,loadPing,5);
		gameScreen.blitToScreen(0,0);
    }
    
    /**
     * One-note melody at 120 BPM used as the shot sound; returns null if composing throws.
     */
    public static Melody createFireMelody() {
		try {
			MelodyComposer mc=new MelodyComposer();
			mc.setBPM(120);
			mc.appendNote(28,3);
		    return mc.getMelody();
	  	}
	  	catch (Exception e) {
	  		return null;
	  	}
    }

}
