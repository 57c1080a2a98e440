import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.io.File;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

/**
 * This class represents the View model in the Model View Controller triad for the 
 * current game. It contains a representation of the game level, generates views into 
 * the level for rendering, and keeps track of the current position of the player. 
 */
class ShooterLevel {

        // the linear representation of the game level as a bytearray
        byte[] level = null;

        //dimensions of the level 
        byte xSquares = 0;
        byte ySquares = 0;
        byte currentPosition = 0;
	/**
	 * Column of the player; currentYPosition is the row. The level cell is
	 * level[currentYPosition*xSquares+currentXPosition].
	 */
	byte currentXPosition = 0;
        byte currentYPosition = 0;

        /**
         * Directions run clockwise from 0 to 3, so adding 1 modulo 4 turns right and adding 3
         * turns left.
         */
        public static final byte N = 0;
        public static final byte E = 1;
        public static final byte S = 2;
        public static final byte W = 3;
        byte direction = 0; 

        public static final byte WHITE = 0;
        public static final byte WALL = 1;
        public static final byte DOOR0_CLOSED = 2;
        public static final byte DOOR0_OPENED = 3;

        public static final byte HEALTH = 9;
        /**
         * Enemy ids must stay contiguous from 6 to 8; loadLevel and whatIs detect enemies with a
         * range check.
         */
        public static final byte ENEMY_1 = 6; 
        public static final byte ENEMY_2 = 7; 
        public static final byte ENEMY_3 = 8; 
        public static final byte WEA_0 = 10;
        public static final byte WEA_1 = 11;
        public static final byte WEA_2 = 12;
        public static final byte WEA_3 = 13;
        public static final byte WEA_4 = 14;
        public static final byte MUN_0 = 20;
        public static final byte MUN_1 = 21;
        public static final byte MUN_2 = 22;
        public static final byte MUN_3 = 23;
        public static final byte MUN_4 = 24;
        public static final byte FAKE_WALL = 4;
        public static final byte ARMOR = 5;

        public static final byte END_LEVEL = 99; 

        // minimap tile data
        private byte[] miniPixels = null;
        private ExtendedImage miniMap; 

        /**
         * Static, so loading a level replaces the enemies seen by every ShooterLevel. Dead enemies
         * are set to null, not removed, so each index keeps naming the same enemy.
         */
        private static Enemy[] enemies = null; 

        // view matrix used for translation of coordinates
        private static byte[][] viewMatrix = null;

        /**
         * loads the minimap tiles from a resource file
         */
        ShooterLevel(){

                // Created once per instance but the field is static, so every ShooterLevel shares
                // one 3x3 buffer. getViewMatrix overwrites it and returns that same array.
                viewMatrix = new byte[3][3];
                // 104x80 pixels is a grid of 13x10 tiles, each 8x8 pixels, which matches the loops
                // in constructMiniMap.
                miniMap = new ExtendedImage(Image.createImage(13*8,10*8));
                try{
                        InputStream is = Connector.openInputStream("resource:res/mini.rim");
                        // 80 bytes hold 10 minimap tiles of 8 bytes each, one byte per 8-pixel
                        // row. Tile n occupies bytes n*8 to n*8+7, and tile 9 is the player
                        // marker.
                        miniPixels = new byte[80];
                        is.read(miniPixels);
                        is.close();
                        is =null;
                        System.gc();
                }catch (Exception e){
                }

        }

        /**
         * loads a level from a file system resource
         */  
         public void loadLevel(String url){


                try{
                        System.gc();
                        File f = new File();
                        int fd = f.open(url);
                        byte[] header = new byte[6];
                        f.read(fd, header, 0,6);
                        // Header bytes are signed. The level holds xSquares*ySquares cells stored
                        // row by row, so it needs both dimensions positive and at most 127.
                        xSquares = header[0];
                        ySquares = header[1];
                        currentXPosition = 11;
                        currentYPosition =2;
                        // This count sizes the enemy array and must be at least the number of
                        // enemy tiles in the level. Otherwise the store in the loop below throws,
                        // the catch ends loading, and the remaining enemies are never created.
                        byte enems = header[4];
                        byte dir = header[5];
                        // The modulo keeps a header value of 0 to 3 unchanged and folds larger
                        // non-negative values into that range.
                        direction = (byte)(dir%4);
                        enemies = new Enemy[enems];
                        int nextEnem = 0;


                        // read in the actual level
                        level = new byte[xSquares*ySquares];
                        f.read(fd, this.level, 0, xSquares*ySquares);
                        f.close(fd);


                        // create an enemy for every enemy marker found in the level
                        for (byte ii=0;ii<ySquares;ii++){
                                for (byte j=0;j<xSquares;j++){
                                        if (level[ii*xSquares+j]>=ENEMY_1 && level[ii*xSquares+j]<=ENEMY_3){
                                                // Enemies get the coordinates of the tile where
                                                // their marker was found, given as column j and row
                                                // ii.
                                                enemies[nextEnem++] = new Enemy(this, j,ii,level[ii*xSquares+j]);
                                        }
                                }
                        }




                }catch (Exception e){System.out.println("error loading from file: "+url+" error: "+e);}
         }

         /**
          * constructs a partial minimap of 13x10 squares starting at
          * (startX, startY) and marks the player's position on it
          */ 
         public void constructMiniMap(int startX, int startY){

                for (int ii=0;ii<10;ii++){
                        for (int j=0;j<13;j++){
                                //if current point fits within the map...
                                int val=1;
                                // A cell outside the level keeps val 1, so the edges of the
                                // minimap draw as wall.
                                if ((ii+startY)>=0 && (ii+startY) <=ySquares-1 &&
                                   (j+startX)>=0 && (j+startX) <=xSquares-1){

                                   switch (level[(j+startX) + (ii+startY)*xSquares]){
                                        case WHITE:
                                                val = 0;
                                                break;
                                        case WALL:
                                                val = 1;
                                                break;
                                        case DOOR0_CLOSED:
                                                val = 2;
                                                break;
                                        case DOOR0_OPENED:
                                                val = 3;
                                                break;
                                        // Fake walls use the wall tile so the minimap does not
                                        // reveal them.
                                        case FAKE_WALL:
                                                val = 1;
                                                break;
                                        case ENEMY_1:
                                        case ENEMY_2:
                                        case ENEMY_3:
                                                val=4;
                                                break;
                                        case MUN_0:
                                        case MUN_1:
                                                val = 0;
                                                break;
                                        case MUN_2:
                                        case MUN_3:
                                        case MUN_4:
                                                val = 7;
                                                break;
                                        case ARMOR:
                                                val = 5;
                                                break;
                                        case HEALTH:
                                                val = 6;
                                                break;
                                        case WEA_0:
                                        case WEA_1:
                                        case WEA_2:
                                        case WEA_3:
                                        case WEA_4:
                                                val = 8;
                                                break;
                                        
                                        // Any other id, such as END_LEVEL or MUN_0 and MUN_1
                                        // handled above aside, draws as the wall tile.
                                        default:
                                                val = 1;
                                        }
                                }

                                   byte[] data = new byte[8];
                                   for (int k=0;k<(8);k++){
                                        // Copies row k of tile val. For example, val 4 (enemy)
                                        // reads bytes 32 to 39.
                                        data[k] = this.miniPixels[val*8+k];
                                   }
                                   miniMap.setPixels(data, j*8,ii*8,8,8);
                        }
                }


                // The player position relative to the minimap origin. The marker is drawn only
                // when it falls inside the 13x10 grid, column 0 to 12 and row 0 to 9.
                int playerX = currentXPosition - startX; 
                int playerY = currentYPosition - startY;
                if (playerY >=0 && playerY <=9 && playerX>=0 && playerX<=12){
                        byte[] data = new byte[8];
                        // and draw in the direction of the user after that....
                        for (int ii=0;ii<8;ii++){
                                // Tile 9 occupies bytes 72 to 79. The marker overwrites whatever
                                // tile was drawn at the player's square.
                                data[ii] = this.miniPixels[9*8+ii];
                                miniMap.setPixels(data, 8*playerX,8*playerY,8,8);
                        }
                        System.gc();
                }




         }


         /**
          * Draw the map on the screen
          */ 
         public void drawMini(){
                this.miniMap.blitToScreen(0,0);
         }

         /**
          * Turn direction 90 degs counter clockwise
          */
         public byte turnLeft(){
                // Adding 3 instead of subtracting 1 keeps the value non-negative; for example, N
                // (0) becomes W (3).
                direction = (byte)((direction+3)%4);
                return WHITE;
         }



         /**
          * Turns direction 90 degs. clockwise
          */
         public byte turnRight(){
                direction = (byte)((direction+1)%4);
                return WHITE;
         }

         /**
          * move the current position one "tile" ahead in the space.
          * first checks if the path is clear.
          * returns WHITE if the path is clear, returns a valid item if there
          * is something (item, enemy, wall) ahead.
          */
         public byte forward(){

                // Moves are restricted to columns 1 to xSquares-2 and rows 1 to ySquares-2. The
                // outer ring is never entered and is reported as WALL (1), whatever it stores.
                // This also keeps every neighbour index used by whatIs and getNextSquare inside
                // the level.
                switch (direction){
                        case N:
                                // look ahead in direction N, updates position is there is nothing to worry about
                                if (currentYPosition-1 <1) return 1;
                                return whatIs((currentYPosition-1)*xSquares+currentXPosition, -1, 0);
                        case E:
                                // look ahead in direction E, updates position is there is nothing to worry about
                                if (currentXPosition+1 >xSquares-2) return 1;
                                return whatIs(currentYPosition*xSquares+currentXPosition+1, 0, 1);
                        case S: 
                                // look ahead in direction S, updates position is there is nothing to worry about
                                if (currentYPosition+1 >ySquares-2) return 1;
                                return whatIs((currentYPosition+1)*xSquares+currentXPosition, 1, 0);
                        case W:
                                // look ahead in direction W, updates position is there is nothing to worry about
                                if (currentXPosition-1 <1) return 1;
                                return whatIs(currentYPosition*xSquares+currentXPosition-1, 0, -1);
                }
                return WHITE;
         }


         /**
          * move the current position one 'tile' ahead in the space.
          * first checks if the path is clear.
          * returns WHITE if the path is clear, returns a valid item if there
          * is something (item, enemy, wall) ahead.
          */
         public byte backward(){

                // Same checks as forward, but each direction steps to the opposite neighbour;
                // facing N moves south.
                switch (direction){
                        case N:
                                // look ahead in direction N, updates position is there is nothing to worry about
                                if (currentYPosition+1> ySquares-2) return 1;
                                return whatIs((currentYPosition+1)*xSquares+currentXPosition, 1,0);
                        case E:
                                // look ahead in direction E, updates position is there is nothing to worry about
                                if (currentXPosition-1 <1) return 1;
                                return whatIs(currentYPosition*xSquares+currentXPosition-1, 0, -1);
                        case S: 
                                // look ahead in direction S, updates position is there is nothing to worry about
                                if (currentYPosition-1 <1) return 1;
                                return whatIs((currentYPosition-1)*xSquares+currentXPosition, -1,0);
                        case W:
                                // look ahead in direction W, updates position is there is nothing to worry about
                                if (currentXPosition+1 >xSquares-2) return 1;
                                return whatIs(currentYPosition*xSquares+currentXPosition+1, 0, 1);
                }
                return WHITE;
         }



         /**
          * move the current position one 'tile' to the left in the space.
          * first checks if the path is clear.
          * returns WHITE if the path is clear, returns a valid item if there
          * is something (item, enemy, wall) ahead.
          */ 
         public byte strafeLeft(){

                 // The move is 90 degrees counter-clockwise from the facing; facing N moves west,
                 // facing E moves north.
                 switch (direction){
                        case N:
                                // look ahead in direction N, updates position is there is nothing to worry about
                                if (currentXPosition-1 <1) return 1;
                                return whatIs(currentYPosition*xSquares+currentXPosition-1, 0, -1);
                        case E:
                                // look ahead in direction E, updates position is there is nothing to worry about
                                if (currentYPosition-1 <1) return 1;
                                return whatIs((currentYPosition-1)*xSquares+currentXPosition, -1, 0);
                        case S: 
                                // look ahead in direction S, updates position is there is nothing to worry about
                                if (currentXPosition+1 >xSquares-2) return 1;
                                return whatIs(currentYPosition*xSquares+currentXPosition+1, 0, 1);
                        case W:
                                // look ahead in direction W, updates position is there is nothing to worry about
                                if (currentYPosition+1 >ySquares-2) return 1;
                                return whatIs((currentYPosition+1)*xSquares+currentXPosition, 1, 0);
                }


                 return WHITE;
         }


         /**
          * move the current position one 'tile' to the right in the space.
          * first checks if the path is clear.
          * returns WHITE if the path is clear, returns a valid item if there
          * is something (item, enemy, wall) ahead.
          */ 
         public byte strafeRight(){

                 // The move is 90 degrees clockwise from the facing; facing N moves east, facing E
                 // moves south.
                 switch (direction){
                        case N:
                                // look ahead in direction N, updates position is there is nothing to worry about
                                if (currentXPosition+1 >xSquares-2) return 1;
                                return whatIs(currentYPosition*xSquares+currentXPosition+1, 0, 1);
                        case E:
                                // look ahead in direction E, updates position is there is nothing to worry about
                                if (currentYPosition+1 >ySquares-2) return 1;
                                return whatIs((currentYPosition+1)*xSquares+currentXPosition, 1, 0);
                        case S: 
                                // look ahead in direction S, updates position is there is nothing to worry about
                                if (currentXPosition-1 <1) return 1;
                                return whatIs(currentYPosition*xSquares+currentXPosition-1, 0, -1);
                        case W:
                                // look ahead in direction W, updates position is there is nothing to worry about
                                if (currentYPosition-1 <1) return 1;
                                return whatIs((currentYPosition-1)*xSquares+currentXPosition, -1, 0);
                }

                 return WHITE;
         }



        /**
         * looks at the level contents at offset. If the square is a wall, a closed door
         * or an enemy, does not change current position and returns 1, 2 or 3 respectively.
         * Otherwise moves to the square and returns WHITE.
         * 
         * @param offset - next square ahead
         * @param stepY - change in Y when move to next ahead
         * @param stepX - change in X when move to next ahead
         */ 
         public byte whatIs(int offset, int stepY, int stepX){


                // Return values: 1 is a wall, 2 is a closed door, 3 is an enemy, and WHITE means
                // the player moved. An open door (id 3) is walked through and never returned, so 3
                // here always means an enemy. Items are also walked onto; the caller reads them
                // with getCurrent.
                if (level[offset] == WALL){
                        // return id of WALL
                        return WALL;

                }else if (level[offset] == DOOR0_CLOSED){
                        return DOOR0_CLOSED;
                }else if (level[offset] >= ENEMY_1 && level[offset] <= ENEMY_3){
                        return 3;
                }else {
                        // move to the next square
                        currentYPosition += stepY; 
                        currentXPosition += stepX; 
                        // return ok 
                        return WHITE;
                }


         }

         /**
          * return the contents of the square the user stands on
          */
         public byte getCurrent(){
                return level[currentYPosition*xSquares+currentXPosition];
         }


         /**
          * Sets the contents of the square the user stands on
          */ 
         public void setCurrent(byte id){
                level[currentYPosition*xSquares+currentXPosition] = id;
         }

        /**
         * Constructs a view matrix centered on our current position with your direction
         * accounted for.
         */
        public byte[][] getViewMatrix(){

                constructViewMatrix();
                return this.viewMatrix;
        }


         /**
          * Return your direction
          */ 
        public byte getDirection(){
                return direction;
        }

        /** 
         * Action method toggles the element in front of the user if there is one. If a door
         * it will open it, or if open, close it.
         */
        public byte action(){

            // getNextSquare is not bounds-checked. It relies on the player staying off the outer
            // ring. Return codes: 21 means a door was opened, 22 means one was closed, 20 means
            // nothing was toggled.
            if (this.level[getNextSquare()] == DOOR0_CLOSED){
                level[getNextSquare()] = DOOR0_OPENED;
                return 21;
            }else if (this.level[getNextSquare()] == DOOR0_OPENED){
                level[getNextSquare()] = DOOR0_CLOSED;
                return 22;
            }
            return 20;
            
        }

        /** 
         * Calculate the index into the map directly in front of the player
         * based on current position.
         */ 
        public int getNextSquare(){
                switch (direction){
                    case N:
                        return (currentYPosition-1)*xSquares + currentXPosition;
                    case E:
                        return (currentYPosition)*xSquares + currentXPosition+1;
                    case S:
                        return (currentYPosition+1)*xSquares + currentXPosition;
                    case W:
                        return (currentYPosition)*xSquares + currentXPosition-1;
                    default:
                        // Reached only if direction is outside 0 to 3.
                        return 1; 
                }
        }

        /**
         * Fills the 3x3 view matrix with the squares ahead of the player,
         * rotated to the current direction. Squares outside the level are walls.
         */
        private void constructViewMatrix(){

            // Layout is viewMatrix[depth][side]. Depth 0 is three squares ahead and depth 2 is the
            // square directly ahead. Side 0 is the player's left and side 2 the right. The
            // player's own square is not included.
            for (int ii=0;ii<3;ii++){
                for (int jj=0;jj<3;jj++){
                    viewMatrix[ii][jj] = 1;
                }
            }


            switch (direction){
                case N:

                    //in direction N
                    for (int ii=0;ii<3;ii++){
                        //depth
                        for (int k=0;k<3;k++){
                            //side
                            int index =  (currentYPosition-3+ii)*xSquares+(currentXPosition-1+k);
                            int sY = currentYPosition-3+ii;
                            int sX = currentXPosition-1+k;
                            if (sY >=0 && sY <=ySquares-1 && sX>=0 && sX<=xSquares-1){
                                viewMatrix[ii][k] = level[index];
                            }else{
                                viewMatrix[ii][k] = 1;
                            }
                        }
                    }
                    break;
                case E:

                    //in direction E
                    for (int ii=0;ii<3;ii++){
                        //depth
                        for (int k=0;k<3;k++){
                            //side
                            int index =  (currentYPosition-1+k)*xSquares+(currentXPosition+3-ii);
                            int sY = currentYPosition-1+k;
                            int sX = currentXPosition+3-ii;
                            if (sY >=0 && sY <=ySquares-1 && sX>=0 && sX<=xSquares-1){
                                viewMatrix[ii][k] = level[index];
                            }else{
                                viewMatrix[ii][k] = 1;
                            }
                        }
                    }
                 break;
                case S:
                    //in direction S
                    for (int ii=3;ii>0;ii--){
                        //depth
                        for (int k=1;k>-2;k--){
                            //side
                            int index =  (currentYPosition+ii)*xSquares+(currentXPosition+k);
                            int sY = currentYPosition+ii;
                            int sX = currentXPosition+k;
                            if (sY >=0 && sY <=ySquares-1 && sX>=0 && sX<=xSquares-1){
                                viewMatrix[3-ii][1-k] = level[index];
                            }else{
                                viewMatrix[3-ii][1-k] = 1;
                            }
                        }
                    }
                    break;
                case W:
                    //in direction W
                    for (int ii=0;ii<3;ii++){
                        //depth
                        for (int k=0;k<3;k++){
                            //side
                                int sY = currentYPosition+1-k;
                                int sX = currentXPosition-3+ii;
                            if (sY >=0 && sY <=ySquares-1 && sX>=0 && sX<=xSquares-1){
                                // The index is computed only after the bounds check, so it is
                                // never out of range.
                                int index = (currentYPosition+1-k)*xSquares+(currentXPosition-3+ii);
                                viewMatrix[ii][k] = level[index];
                            }else{
                                viewMatrix[ii][k] = 1;
                            }
                        }
                    }
            }
            // fake walls are shown as walls
            for (int ii=0;ii<3;ii++){
                    for (int jj=0;jj<3;jj++){
                        if (viewMatrix[ii][jj] == FAKE_WALL){
                            viewMatrix[ii][jj] = WALL;
                        }
                    }
            }


        }


        /**
         * runs through all enemis in the current game state, issues a move command
         * and sums up the results of the moves.
         */ 
        public int moveAllEnemies(){

            int damage = 0;

            // Null entries are enemies already eliminated and are skipped.
            for (int i=0;i < enemies.length;i++){

                if (enemies[i] != null){
                    damage+=enemies[i].move();
                }
            }

            return damage;
        }

        /**
         * make all enemies be available for another hit of your graps gun.
         */ 
        public void clearDemageOfEnemis(){
            for (int i=0;i < enemies.length;i++){
                if (enemies[i] != null){
                    enemies[i].isHit =false;
                }
            }

        }


        /**
         * returns an enemy positioned at (x,y) or null if there is no such enemy
         */
        public Enemy getEnemy(int x,int y){
            
            switch(direction){
                case N:
                        for (int i=0;i < enemies.length;i++){
                            if (enemies[i]!=null && enemies[i].positionX == currentXPosition+y-1 &&enemies[i].positionY == currentYPosition-3+x){
                                return enemies[i];
                            }
                        }
                        break;
                case E:
                        for (int i=0;i < enemies.length;i++){
                            if (enemies[i]!=null && enemies[i].positionX == currentXPosition-x+3 &&enemies[i].positionY == currentYPosition+y-1){
                                return enemies[i];
                            }
                        }
                        break;
                case S:
                        for (int i=0;i < enemies.length;i++){
                            if (enemies[i]!=null && enemies[i].positionX == currentXPosition-y+1 &&enemies[i].positionY == currentYPosition+3-x){
                                return enemies[i];
                            }
                        }
                        break;
                case W:
                        for (int i=0;i < enemies.length;i++){
                            if (enemies[i]!=null && enemies[i].positionX == currentXPosition+x-3 &&enemies[i].positionY == currentYPosition-y+1){
                                return enemies[i];
                            }
                        }
            }
            
            return null;
        } 
    
        /**
         * remove an enemy from the game state.
         */ 
        public void eliminateEnemy(Enemy e){
            for (int i=0;i<enemies.length;i++){
                if (enemies[i]==e){
                    enemies[i] = null;
                }
            }
        }

        /** 
         * fires at every enemy in the view; the first enemy that does not survive
         * the damage is prepared to die and shooting stops.
         */ 
        public void shootMonsters(SChar ch){

            Enemy e = null;

            // The farthest row is tried first. Every enemy in the view takes damage until the
            // first one that does not survive, and later cells then get no damage this turn.
            for (int ii=0;ii<3;ii++){
                for (int jj=0;jj<3;jj++){
                    e = getEnemy(ii,jj);
                    if (e!=null){
                        if (!e.absorbDemage(ch.fire(ii,jj))){
                            e.prepareToDie();
                            return;
                        }
                    }
                }
            }
        }

        /**
         * Creates a random item to be dropped by the enemy object calling this method
         * after death.
         */ 
        public byte getRandomObject(){

            byte el = WHITE;

            // Three cases give MUN_1, two give MUN_2, two MUN_3, two WEA_1, and one each WEA_2,
            // ARMOR and HEALTH. Any other value drops nothing (WHITE).
            int i = Shooter.rand(14);

                switch (i){
                    case 0:
                        el = ShooterLevel.MUN_1;
                        break;
                    case 1:
                        el = ShooterLevel.MUN_1;
                        break;
                    case 2:
                        el = ShooterLevel.MUN_1;
                        break;
                    case 3:
                        el = ShooterLevel.MUN_2;
                        break;
                    case 4:
                        el = ShooterLevel.MUN_2;
                        break;
                    case 5:
                        el = ShooterLevel.MUN_3;
                        break;
                    case 6:
                        el = ShooterLevel.MUN_3;
                        break;
                    case 7:
                    case 8:
                        el = ShooterLevel.WEA_1;
                        break;
                    case 9:
                        el = ShooterLevel.WEA_2;
                        break;
                    case 10:
                        el = ShooterLevel.ARMOR;
                        break;
                    case 11:
                        el = ShooterLevel.HEALTH;
                        break;
                    default: 
                        el = WHITE;
                }
                return el;
            }


        /**
         * Returns the number of enemies in the level.
         */ 
	public int getNoMonsters() {
            // Counts only non-null entries, i.e. enemies not yet eliminated.
            int counter = 0;
            for (int i=0;i < enemies.length;i++){
                if (enemies[i]!=null){
                    counter++;
                }
            }
            return counter;

	}
}
