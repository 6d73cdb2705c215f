package trace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action bound to the up arrow key of the scroll pane; it does nothing, so the key does not scroll.
 * @see DownKeyAction
 */
final class UpKeyAction extends AbstractAction {

    /**
     * @param jpp The panel the action belongs to; not used.
     */
    UpKeyAction(DisplayPanel jpp){
    }

    /**
     * Does nothing.
     * @param ae The event.
     */
    @Override
    public final void actionPerformed(ActionEvent ae){

    }//end actionPerformed

}
