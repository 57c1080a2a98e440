/**
 * A wandering monster that lives on the level's flat grid. Each move() either fires at a player
 * who is one cell away, or two cells away across an empty cell, or tries one step in the direction
 * it faces. Its skin value is written into level.level at its own cell, so the grid itself shows
 * where it stands. absorbDemage lowers its health. prepareToDie starts a countdown that getFrame
 * runs down, and when the countdown ends die() swaps the cell for a random object.
 */
class Enemy {
    ShooterLevel level;

    /**
     * The direction starts at random. Health grows with skin: skin 5 gives (5-2)*5 = 15, and skin
     * 2 gives 0.
     */
    Enemy(ShooterLevel l, byte x, byte y, byte skin){
        level = l;
        this.positionX = x;
        this.positionY = y;
        this.skin = skin;
        this.direction = (byte)Shooter.rand(4);
        this.health = (byte)((skin-2)*5);
    }

    public void randomDirection(){
        direction = (byte)Shooter.rand(4);
    }

    /**
     * Returns the damage aimed at the player. With skin 5 the random term drops out, which leaves
     * 2 + difficulty*4.
     */
    public byte fire(){
        isFiring = true;
        return (byte)(2+(skin-5)*Shooter.rand(4)+Shooter.difficulty*4);
    }

    /**
     * True means the enemy survives. A hit that would take health below zero leaves health as it
     * was and returns false. Any positive damage sets isHit, even a killing one.
     */
    public boolean absorbDemage(byte demage){
        if (demage>0) isHit = true;

        if (health-demage>=0){
            health -= demage;
            return true;
        }else {
           return false;
        }
    }

    /**
     * Picks a frame from the enemy's facing relative to the player's: 0 for the same way, 2 for
     * opposite, and 1 or 3 for the two sideways cases. For example, direction 1 with
     * playerDirection 2 fails the first three tests and gives 3.
     */
    public int getFrame(byte playerDirection){
        if (isDead && countDeath<=0) {
            die();
            return -1;
        }

        // The counter is tested before it drops. Starting from 40, the values 40 to 22 give frame
        // 6 (19 calls) and 21 to 1 give frame 7 (21 calls).
        if (isDead){
            countDeath--;
            if (countDeath>20) return 6; else return 7;
        }

        if (direction==playerDirection) return 0;
        if (direction==(playerDirection+2)%4) return 2;
        if (direction==(playerDirection+1)%4) return 1;
        if (playerDirection==(direction+1)%4) return 3;

        return -1;//shouldn't happen
    }


    /**
     * The guard stops a second call from restarting the countdown.
     */
    public void prepareToDie(){
        if (isDead) return;
        isFiring = false;
        isDead = true;
        countDeath = 40;
    }

    /**
     * Drops a random object into the enemy's cell, unless that cell already holds 0.
     */
    private void die(){
        if (level.level[getPosition()]==0) return;
        level.level[getPosition()] = level.getRandomObject();
    }

    /**
     * Gives the row-major index into level.level: x 3 and y 2 on a grid 16 wide give 3 + 2*16 =
     * 35.
     */
    public int getPosition(){
        return positionX + positionY*level.xSquares;
    }

    /**
     * Steps only into a cell that holds 0 and is not the player's cell. Otherwise it draws a new
     * random direction and stays put this turn.
     */
    private void moveRandom(){
        isFiring = false;


        // The old cell is cleared first and the skin is written back at the end, so the enemy's
        // mark ends up only in its current cell.
        level.level[positionX + positionY*level.xSquares] = 0;

        switch(direction){
            case 0: { //up
                if (level.level[positionX+(positionY -1)*level.xSquares]==0 &&
                        positionX+(positionY -1)*level.xSquares !=
                        level.currentXPosition+level.currentYPosition*level.xSquares){
                    positionY--;
                    break;
                }else randomDirection();
                break;
            }
            case 1: { //right
                if (level.level[positionX+1+positionY*level.xSquares]==0 &&
                        positionX+1+positionY*level.xSquares !=
                        level.currentXPosition+level.currentYPosition*level.xSquares){
                    positionX++;
                    break;
                }else randomDirection();
                break;
            }
            case 2: {//down
                if (level.level[positionX+(positionY +1)*level.xSquares]==0 &&
                        positionX+(positionY +1)*level.xSquares !=
                        level.currentXPosition+level.currentYPosition*level.xSquares){
                    positionY++;
                    break;
                }else randomDirection();
                break;
            }
            case 3: { //left
                if (level.level[positionX-1+positionY*level.xSquares]==0 &&
                        positionX-1+positionY*level.xSquares !=
                        level.currentXPosition+level.currentYPosition*level.xSquares){
                    positionX--;
                    break;
                }else randomDirection();
                break;
            }
        } //end switch

        level.level[positionX + positionY*level.xSquares] = skin;
    }


    public byte move(){
        if (isDead) return 0;

        byte received = checkForPlayer();
        if (received==0){//keep moving
            moveRandom();
            return 0; //no demage
        }
            //player spoted. Fire
            return received; //move or demage you suckas :)
    }

    /**
     * The first match turns the enemy toward the player and fires. Adjacent cells are checked
     * before cells two away, each in the order up, down, right, left.
     */
    private byte checkForPlayer(){
        //up
        if (positionX+(positionY -1)*level.xSquares ==
                        level.currentXPosition+level.currentYPosition*level.xSquares){
            direction = 0;
            return fire();
        }
        //down
        if (positionX+(positionY +1)*level.xSquares ==
                        level.currentXPosition+level.currentYPosition*level.xSquares){
            direction = 2;
            return fire();
        }
        //right
        if (positionX+1+positionY*level.xSquares ==
                        level.currentXPosition+level.currentYPosition*level.xSquares){
            direction = 1;
            return fire();
        }
        //left
        if (positionX-1+positionY*level.xSquares ==
                        level.currentXPosition+level.currentYPosition*level.xSquares){
            direction = 3;
            return fire();
        }

//two spaces away
        if ((positionX+(positionY -2)*level.xSquares ==
                        level.currentXPosition+level.currentYPosition*level.xSquares)&&
                        (level.level[positionX+(positionY -1)*level.xSquares]==0)){
            // At distance two the cell in between must hold 0, so anything standing there blocks
            // the shot.
            direction = 0;
            return fire();
        }
        if ((positionX+(positionY +2)*level.xSquares ==
                        level.currentXPosition+level.currentYPosition*level.xSquares)&&
                        (level.level[positionX+(positionY +1)*level.xSquares]==0)){
            direction = 2;
            return fire();
        }
        if ((positionX+2+positionY*level.xSquares ==
                        level.currentXPosition+level.currentYPosition*level.xSquares)&&
                        (level.level[positionX+1+positionY*level.xSquares]==0)){
            direction = 1;
            return fire();
        }

        if ((positionX-2+positionY*level.xSquares ==
                        level.currentXPosition+level.currentYPosition*level.xSquares)&&
                        (level.level[positionX-1+positionY*level.xSquares]==0)){
            direction = 3;
            return fire();
        }

        isFiring = false;
        return 0;
    }

    /**
     * Serves both as this enemy's tile code in level.level and as the input to the health and
     * damage formulas.
     */
    private byte skin = 0;
    private byte health;
    public byte positionX, positionY;//level position
    private byte direction;
    public boolean
            isFiring = false,
            isHit = false,
            isDead = false;
    public int countDeath = 30;
}
