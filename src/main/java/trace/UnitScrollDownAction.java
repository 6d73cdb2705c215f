package trace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Replaces the "unitScrollDown" action of the scroll pane; it does nothing.
 * @see DownKeyAction
 */
final class UnitScrollDownAction extends AbstractAction {

    /**
     * @param jpp The panel the action belongs to; not used.
     */
    UnitScrollDownAction(DisplayPanel jpp){
    }

    /**
     * Does nothing.
     * @param ae The event.
     */
    @Override
    public final void actionPerformed(ActionEvent ae){
    }


}
