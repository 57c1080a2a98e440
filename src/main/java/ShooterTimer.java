import java.util.Timer;
import java.util.TimerTask;

/**
 * This is the game loop class which guarantees the game update frequency
 * to be once every 100 ms.
 */ 
class ShooterTimer extends TimerTask {

        ShooterCanvas parent; 
        Timer timer; 

        ShooterTimer(ShooterCanvas parent){
                this.parent = parent;
                timer = new Timer();
                timer.schedule(this, 0, 100);
        }


        // run the rendering method every 100 ms.
        public void run(){
                parent.run();
        }


        /**
         * induces a stop in the execution of the game, interupts the timer execution
         */ 
        void stop(){
                if (timer == null) return;

                this.cancel();
                timer.cancel();
                timer = null;
        }
}
