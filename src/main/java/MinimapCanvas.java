/*
 * Scrollable minimap. reset places the view anchor near the player and the direction keys move it
 * within bounds. paint clamps the anchor and has the level rebuild and draw the minimap from it.
 * Any other key resumes the game.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class MinimapCanvas extends Canvas {
    public MinimapCanvas(Shooter pa){
        parent = pa;
    }
    public void reset(){
        // Puts the top-left anchor 6 columns left of the player and 5 rows up. After clamping, a
        // player at (3, 2) gives (-1, 0).
        xAnchor = Shooter.canvas.level.currentXPosition - 6;
        yAnchor = Shooter.canvas.level.currentYPosition - 5;
    }

    /**
     * Codes -59 to -62 scroll the same way as the number keys. x stays within -1..xSquares-13 and
     * y within 0..ySquares-10.
     */
    public  synchronized void keyPressed(int pressed) {
        switch(pressed) {
         case -62:
         case Canvas.KEY_NUM6:
                if (xAnchor< Shooter.canvas.level.xSquares -13) xAnchor++;
                break;
         case -61:
         case Canvas.KEY_NUM4:
                if (xAnchor>-1) xAnchor--;
                break;
         case -60:
         case Canvas.KEY_NUM8:
                if (yAnchor< Shooter.canvas.level.ySquares -10) yAnchor++;
                break;
         case -59:
         case Canvas.KEY_NUM2:
                if (yAnchor>0) yAnchor--;
                break;
         default:
                parent.resume();
        }

            this.repaint();
    }


    public void paint(Graphics g) {
        while(xAnchor<-1) xAnchor++;
        while(yAnchor<0) yAnchor++;
        while(xAnchor> Shooter.canvas.level.xSquares-13) xAnchor--;
        while(yAnchor> Shooter.canvas.level.ySquares-10) yAnchor--;

        Shooter.canvas.level.constructMiniMap(xAnchor,yAnchor);//reconstruct map
        Shooter.canvas.level.drawMini();
    }



    private Shooter parent;
    private int xAnchor = 0;
    private int yAnchor = 0;


}
