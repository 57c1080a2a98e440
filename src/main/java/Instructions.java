/*
 * Help screen: a form with one fixed block of text about the keys and weapons, plus an Ok command
 * that returns to the main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

class Instructions extends Form implements CommandListener{
    public Instructions(Shooter pa){
        super("Instructions");
        parent = pa;

        this.append(instr);
        this.addCommand(OK_COMMAND);
        this.setCommandListener(this);
    }

    Shooter parent;

    /**
     * The label is empty, so only this body text appears. The "4-turn left" entry gets its line
     * break from the next string piece.
     */
    StringItem instr = new StringItem("",
      "Try to hunt down all bad guys in the dungeon!\n\nUsage:\n" +
      "Keys:\n" +
      "2-forward\n" +
      "8-backward\n" +
      "7-strafe left\n" +
      "9-strafe right\n" +
      "4-turn left" +
      "\n" +
      "6-turn right\n" +
      "\n" +
      "5-Fire\n" +
      "0-Open doors\n" +
      "1-Prev Weapon\n" +
     "3-Next Weapon\n" +
     "*-Minimap\n" +
               "\nMain Menu is activated by right softKey.\n" +
               "\nWeapons description:\n" +
               "Knife - you can stab enemies only if they are close to you\n" +
               "Pistol - you can shoot only in front of you. Closer shot for greatly demage.\n" +
               "Shotgun - you can shoot only in front of you. Closer shot for deadly demage.\n" +
               "Chaingun - all visible enemies  will get hit, more if closer.\n" +
               "Megablast - all visible enemis will be hit.\n" +
               "");


      /**
       * Static, so every instance shares one command object. commandAction matches it by
       * reference.
       */
      private static final Command
            OK_COMMAND =  new Command("Ok", Command.OK , 1);

    /**
     * Only Ok does anything, and any other command is ignored.
     */
    public void commandAction(Command command, Displayable displayable) {
            if (command == OK_COMMAND){
                parent.showMenu();
                return;
            }
    }
}
