/*
 * Splash screen. Field initialisers and the constructor load the first logo and the intro melody.
 * paint then shows three images one second apart while the melody plays, and any key moves on to
 * the main menu.
 */
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class First extends Canvas {
    public First(Shooter pa){
        parent = pa;
        try {
            splash = Image.createImage("/res/hglogo.png");
        }catch (Exception e){};
    }
    
    public void paint(Graphics g){
        try{
            System.gc();
            // Anchor 20 is TOP|LEFT. Reassigning splash drops the previous image before the next
            // one loads.
            g.drawImage(splash, 6, 16, 20);
            intro.play();
            Thread.sleep(1000);
            System.gc();
            splash = Image.createImage("/res/radlogo.PNG");
            g.drawImage(splash, 0, 0, 20);
            Thread.sleep(1000);
            System.gc();
            splash = Image.createImage("/res/splash.PNG");
            g.drawImage(splash, 0, 0, 20);
            Thread.sleep(1000);
            g.drawImage(splash, 0, 0, 20);
            splash = null;
        }catch (Exception ex){}
    }

    public  synchronized void keyPressed(int keyCode) {
            parent.showMenu();
    }

    Shooter parent;
    Image splash;

    /**
     * Field initialisers run before the constructor body, so the melody is built when the canvas
     * is created.
     */
    Melody intro = getSound(1);


    /**
     * Reads res/sounds/<index>.snd: a little-endian 16-bit note count, a little-endian 16-bit
     * tempo, then one note byte and one length byte per note. A fixed closing note is added at the
     * end. Any error closes the stream and returns null.
     */
    public Melody getSound(int soundIndex) {
        DataInputStream dis = null;
        Melody m;
        MelodyComposer composer;
        try{
            System.gc();
            composer = new MelodyComposer();
            dis = new DataInputStream(Connector.openInputStream("resource:res/sounds/"+soundIndex+".snd"));
            // The low byte plus the high byte shifted left by 8: bytes 10 and 1 give 266 notes.
            int n = dis.readUnsignedByte() + (dis.readByte()<<8);
            composer.setBPM(dis.readUnsignedByte()+(dis.readUnsignedByte()<<8));

            for(int i = 0; i < n; i++) {
                composer.appendNote(dis.readUnsignedByte(), dis.readUnsignedByte());
            }
                composer.appendNote(61, 3);
            dis.close();
            dis = null;
            System.gc();
            return composer.getMelody();
        }catch (Exception e){
            try{
                if (dis != null) dis.close();
            }catch (Exception ex){}
        }
        return null;
    }


    
}
