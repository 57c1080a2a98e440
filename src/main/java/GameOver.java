/*
 * End-of-game screen. It chooses an image by reason code 1, 2 or 3 and draws it with the elapsed
 * time in a boxed label. Any key goes back to the menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameOver extends Canvas {
    public GameOver(Shooter prnt, byte reason){
        parent = prnt;
        // The flag is set before any image loads, so the game canvas is marked over even if
        // loading fails.
        Shooter.canvas.gameOver = true;
        try{
            if (reason == 1) image = Image.createImage("/res/loser.png");
            if (reason == 2) image = Image.createImage("/res/victory.png");
            if (reason == 3) image = Image.createImage("/res/highscore.png");
        }catch (Exception ex) {
        }
    }

    public void paint(Graphics graphics) {
        try{
            long t = Shooter.canvas.time;
            String s = "Time: " + Shooter.highscoreString(t);
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            int i = font.stringWidth(s);
            graphics.drawImage(image, 0, 0, 20);
            graphics.setFont(font);
            graphics.setColor(0xffffff);
            // Centres the label across 90 pixels: a string 40 pixels wide gives x = 25, a box 44
            // wide, and text inset by 2.
            graphics.fillRect((90 - i) / 2, 64, i + 4, 14);
            graphics.setColor(0);
            graphics.drawRect((90 - i) / 2, 64, i + 4, 14);
            graphics.drawString(s, (90 - i) / 2 + 2, 66, 20);
            Thread.sleep(1000L);
        }catch (Exception ex){
            System.out.println("exception game over splash: "+ex);
        }
    }

     public void keyPressed(int keyCode) {
            parent.showMenu();
    }

    Shooter parent;
    Image image;
}
