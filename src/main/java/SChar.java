/*
 * Player state: owned weapons, ammo per weapon, health, armor, and the face and ammo images.
 * Weapon, clip, health and armor pickups add to the state. fire() spends ammo, fire(distance,
 * inSight) gives the damage dealt, and setHit applies damage taken. currentWeapon -1 means no
 * weapon.
 */
import javax.microedition.lcdui.Image;

class SChar{
    SChar(){
            init();
    }

    /**
     * Runs after the field initialisers, so every weapon starts unowned with no ammo, whatever the
     * arrays held.
     */
    public void init(){
       for (int i = 0; i<weapons.length; i++){
            weapons[i] = false;
            ammo[i] = 0;
            currentWeapon = -1;
            health = 100;
            armor = 0;
       }
       loadImage(health);
       loadAmmoImage();
    }

    /**
     * Face index is (100-health)/26: 100 gives 0, 74 gives 1, 48 gives 2, and 22 down to 0 give 3.
     */
    public void loadImage(byte health){
        try{
            imageH = Image.createImage("/res/h/f"+((100-health)/26)+".png");
        }catch (Exception ex) {System.out.println("nu am gasit fata: "+ex);}
    }

    public void loadAmmoImage(){
        try{
            weap_ammo = Image.createImage("/res/we/am"+currentWeapon+".png");
        }catch (Exception ex) {System.out.println("nu am gasit ammo: "+ex);}
    }

    /**
     * A gun spends one round, or two for the shotgun (index 2). Returns false when a gun is left
     * with 0 rounds, otherwise true, and the knife and bare hands always return true.
     */
    public boolean fire(){
        if (currentWeapon >0 && ammo[currentWeapon]>0)
            if (currentWeapon==2) ammo[currentWeapon] -=2; else ammo[currentWeapon]--;
        if (currentWeapon >0 && ammo[currentWeapon] ==0) return false;
        return true;
    }

    /**
     * Bare hands (2) and the knife (4) hit only at distance 2 when in sight. The shotgun at
     * distance 2 gives 9 + rand(5). The chaingun still does 4 out of sight, and the megablast
     * ignores sight.
     */
    public byte fire(int distance, int inSight){
        switch (currentWeapon){
            case -1: {
                if (distance ==2 && inSight ==1) return 2; else return 0;}
            case 0: {//knife
                if (distance ==2 && inSight ==1) return 4; else return 0;}
            case 1: if (inSight ==1) return (byte)(distance+Shooter.rand(4)); else return 0; //pistol
            case 2: if (inSight ==1) return (byte)(5+Shooter.rand(5)+(distance *2)); else return 0; //shotgun
            case 3: if (inSight ==1) return (byte)(4+distance*2); else return 4; //chaingun
            case 4: return (byte)(15+Shooter.rand(10)); //megablast
        }
        return 1;
    }

    public byte getCurrentWeapon(){
        return currentWeapon;
    }

    /**
     * Moves to the next owned weapon that has ammo (the knife needs none). Going past index 4
     * falls back to selectBestWeapon.
     */
    public void incWeapon(){
        do{
            if (currentWeapon >= 4){
                selectBestWeapon();
                loadAmmoImage();
                return;
            }
            currentWeapon++;
        }while (!weapons[currentWeapon] || (ammo[currentWeapon]<=0 && currentWeapon !=0));
        loadAmmoImage();
    }

    public void descWeapon(){
        do{
            if (currentWeapon <= 0){
                selectBestWeapon();
                loadAmmoImage();
                return;
            }
            currentWeapon--;
        }while (!weapons[currentWeapon] || (ammo[currentWeapon]<=0 && currentWeapon !=0));
        loadAmmoImage();
    }

    /**
     * The highest owned weapon that has ammo, or the knife, is chosen. If none qualifies, -1
     * leaves the player bare-handed.
     */
    public void selectBestWeapon(){
        currentWeapon = 4;
        while (currentWeapon >=0){
            if (weapons[currentWeapon] && (ammo[currentWeapon]>0 || currentWeapon ==0)){
                loadAmmoImage();
                return;
            }
            currentWeapon--;
        }
        currentWeapon = -1;
    }

    /**
     * A new gun comes with one clip and becomes selected. A gun already owned only gets a clip and
     * is not switched to.
     */
    public boolean setWeapon(byte type){
        if (type == 0) {
                weapons[type] = true;
                currentWeapon = type;
                loadAmmoImage();
                return true;
        }

        if (weapons[type]){
            return addClip(type);
        }else{
            weapons[type] = true;
            ammo[type] = clip[type];
            currentWeapon = type;
            loadAmmoImage();
            return true;
        }
    }

    /**
     * False when already full. Example: a pistol at 38 plus a clip of 7 is capped at 40. The sum
     * is worked out as an int, so the chaingun's 125+30 cannot overflow a byte before the cap.
     */
    public boolean addClip(byte type){
        if (type==0) return true;
        if (ammo[type] == max_wap[type]){
            return false;
        }else{
            if ((ammo[type]+clip[type])>max_wap[type]) ammo[type] = max_wap[type]; else
                ammo[type]+=clip[type];
            return true;
        }
    }

    public boolean addHealth(){
        if (health==100){
            loadImage(health);
            return false;
        }else{
            if ((health+25)>100) health = 100; else
                health+=25;
            loadImage(health);
            return true;
        }
    }

    public boolean addArmor(){
        if (armor==100){
            return false;
        }else{
            if ((armor+25)>100) armor = 100; else
                armor+=25;
            return true;
        }
    }

    public int getVibraLong(){
        switch (currentWeapon){
            case -1: return 200;
            default: return recul[currentWeapon]*40;
        }

    }

    /**
     * Damage splits 40% to armor and 60% to health, using integer division, and armor below zero
     * spills into health. Example: 10 damage with armor 2 gives armor -2 and health -6, then
     * health loses 2 more and armor becomes 0. Health of exactly 0 still counts as alive.
     */
    public boolean setHit(int demage){
            armor -= (4*demage)/10;
            health -= (6*demage)/10;

            if (armor<0){
                health +=armor;
                armor = 0;
            }

            if (health<0) return false; else{
                loadImage(health);
                return true;//keep alive
            }

    }

    Image
            imageH = null,//face
            weap_ammo = null;
    byte
            health = 100,
            armor = 0;
    //                      Knife, Pistol, Shotgun, Chaingun, Megablast
    boolean[] weapons =  { true,  true,    true,    true,     true };
    byte[] ammo =         {    0,  1,       0,       1,        0 };
             public final static byte[] max_wap = {    0,  40,      30,      125,      20 };
             public final static byte[] clip =    {    0,  7,       6,       30,       3 };
             public final static byte[] recul =   {    4,  6,       8,       3,        9 };
             byte currentWeapon = -1;
}
