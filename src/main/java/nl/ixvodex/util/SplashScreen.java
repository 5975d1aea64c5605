/*
 * Borderless window that shows one image inside an etched border, sized to the image's pixel
 * dimensions and centred with WindowUtils. The constructor only builds and positions the window;
 * the caller still has to make it visible and dispose of it.
 */
package nl.ixvodex.util;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

public class SplashScreen extends JWindow
{                
    public SplashScreen(ImageIcon aImageIcon)
    {
        JLabel imageLabel = new JLabel(aImageIcon);
        JPanel panel = (JPanel)this.getContentPane();
        panel.setBorder(BorderFactory.createEtchedBorder());
        panel.add(imageLabel);
        
        Dimension dimension = new Dimension(aImageIcon.getIconWidth(), aImageIcon.getIconHeight());
        imageLabel.setSize(dimension);
        // The window takes exactly the icon's size, so the border is drawn over the edge of the
        // image.
        this.setSize(dimension);
        
        WindowUtils.centerToScreen(this);
    }
}
