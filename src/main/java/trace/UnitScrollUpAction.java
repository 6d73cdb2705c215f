package trace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Replaces the "unitScrollUp" action of the scroll pane; it does nothing.
 * @see DownKeyAction
 */
final class UnitScrollUpAction extends AbstractAction {

    /**
     * @param jpp The panel the action belongs to; not used.
     */
    UnitScrollUpAction(DisplayPanel jpp){
    }

    /**
     * Does nothing.
     * @param ae The event.
     */
    @Override
    public final void actionPerformed(ActionEvent ae){
    }




}
