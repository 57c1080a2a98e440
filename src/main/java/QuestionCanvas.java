/*
 * Yes/no prompt: key -4 restarts the game and key -1 returns to the main menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class QuestionCanvas extends Canvas{
    public QuestionCanvas(Shooter pr, String q){
        parent = pr;
      question = q;
    }

    Shooter parent;
    String question;

    public void paint(Graphics g){
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0);
      g.drawString(question,20,10, 20);
        g.setColor(0xffffff);
        g.drawString("  No  ", 0,68, 20);
        // Anchor 24 is TOP|RIGHT, so this label's right edge sits at x 101.
        g.drawString("  Yes  ", 101,68, 24);
    }

    public void keyPressed(int code) {
        if (code==-4) parent.restartGame();
        if (code==-1) parent.showMenu();
    }
}
