package trace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URLDecoder;

import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * A scrollable panel in its own window that paints the content of a {@link TraceViewer}.
 * <p>
 * It is used for the two windows, the code display and the stack display.
 */
public class DisplayPanel extends JPanel{

    /**
     * The window of the panel.
     */
    private JFrame frame;
    /**
     * current mode of the panel - 'c' or 'm'.
     */
    private char mode = 'c';
    /**
     * The content painted on the panel
     */
    private TraceViewer content;
    /**
     * The logo image, loaded from {@link #metaPath}.
     */
    private Image logo;
    /**
     * Directory part of the path of the meta info file.
     */
    private String jdkPath = "/jdk1.8.0_131/";
    /**
     * The path of the meta info file.
     */
    private String metaPath;
    /**
     * The expiry time in units of 10^8 milliseconds.
     * @see #isLicensed()
     */
    private double keyBound = 15288.0;

    /**
     * Creates the panel in a new window.
     * <p>
     * Exits the program if {@link #isLicensed()} fails.
     * @param title The title of the window.
     * @param x The x position of the window.
     * @param y Not used; the window is placed at the top of the screen.
     * @param width The width of the window.
     * @param height The height of the window.
     * @see JFrame
     */
    public DisplayPanel(String title , int x , int y , int width , int height){

        // The check runs before any window is created; a failure ends the whole program with
        // status 0.
        if(   !isLicensed()   ){
            System.exit(0);
        }
        this.frame = new JFrame(title);

        //set the bounds
        frame.setBounds(x,0,width,height);

        //set default close operation
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // The panel is not laid out yet, so getWidth() returns 0 here; only the doubled height
        // gives the scroll pane something to scroll.
        this.setPreferredSize(new Dimension(this.getWidth(), 2 * height));

        JScrollPane jp = new JScrollPane(this);
        jp.setFocusable(false);
        this.setBackground(Color.white);
        this.setLayout(null);
        this.setFocusable(true);

        //add the jscrollpane here
        frame.getContentPane().add(jp);

        frame.setVisible(true);
        //give this focus, as the scrollpane might have taken it
        this.requestFocus();

        //disable the default arrow-key scrolling of the scroll pane
        UIManager.getDefaults().put("ScrollPane.ancestorInputMap",
                new UIDefaults.LazyInputMap(new Object[] {}));

        // metaPath was set by isLicensed at the start of this constructor, so the logo is read
        // from the meta info file's path.
        logo = new ImageIcon(metaPath).getImage();

        InputMap imap = (InputMap)UIManager.getDefaults().get("ScrollPane.ancestorInputMap");
        // Down and up are mapped to actions that do nothing, so these keys no longer scroll the
        // pane.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
                new DownKeyAction(this));
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
                new UpKeyAction(this));

        // The scroll pane's own unit scroll actions are also replaced by actions that do nothing.
        jp.getActionMap().put("unitScrollUp",new UnitScrollUpAction(this));
        jp.getActionMap().put("unitScrollDown",new UnitScrollDownAction(this));

    }

    /**
     * Sets the content and the mode of the panel.
     * @param content Content to be painted.
     * @param mode     'c' to paint the lines, 'm' to paint the variables.
     */
    public final void setContent(TraceViewer content, char mode){
        this.content = content;
        this.mode = mode;
    }

    /**
     * Paints the content of the panel according to its mode, and the logo.
     * @param g the graphics context
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,				RenderingHints.VALUE_ANTIALIAS_ON);
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
        // Until setContent is called, only the logo is painted.
        if(   content != null      ){
            // Mode 'c' paints the program lines through paintCode; mode 'm' paints the variables
            // through paintStack.
            if(  this.mode == 'c'  ){
                //paint the lines
                this.content.paintCode(g);
            }
            if(  this.mode == 'm'  ){
                this.content.paintStack(g);
            }
        }
        //draw the logo
        g.drawImage(logo, this.getWidth()-100, 0, this);
    }

    /**
     * Checks that the meta info file exists and that the expiry time has not passed.
     * Also sets {@link #metaPath}.
     * @return whether the panel may be used
     */
    private boolean isLicensed(){
        //here comes JrJava time bomb
        try{
            //current system time
            long currentTime = System.currentTimeMillis();

            //set the meta info always here
            String path = DisplayPanel.class.getProtectionDomain().getCodeSource().getLocation().getPath();
            // The code source location is URL-encoded, e.g. blanks appear as %20, so it is decoded
            // before being used as a file path.
            String decodedPath = URLDecoder.decode(path, "UTF-8");
            File f = new File(decodedPath);
            // The meta file is looked up three directory levels above the code location. A missing
            // ancestor makes getParentFile return null, and the exception is caught below.
            File f0 = f.getParentFile();
            f0 = f0.getParentFile();
            f0 = f0.getParentFile();
            // The path is f0 followed by jdkPath and ".metainf.info".
            this.metaPath = f0.getPath() + (this.jdkPath + ".metainf.info");
            File f1 = new File(metaPath);
            //check if the metafile is already existing
            if(   !f1.exists()  ){
                return false;
            }

            //the panel only works until the expiry time
            long timeMillisStart = (long)this.keyBound * (long)Math.pow(10,8);

            // The bound itself still counts as valid.
            if( currentTime <= timeMillisStart  ){
                return true;
            } else {
                return false;
            }
        }catch(Exception e){
            // Any exception, e.g. a missing parent directory, counts as a failed check.
            return false;
        }
    }

}
