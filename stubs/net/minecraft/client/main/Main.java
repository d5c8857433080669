/*
 * Stand-in for Minecraft's client main: opens a 960 x 540 Swing window at GUI scale 2 over the
 * stand-in client, ticks it 20 times a second, draws frames and hands on keys (AWT codes mapped to
 * GLFW), typed chars and the mouse.
 */
package net.minecraft.client.main;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.minecraft.class_310;

public final class Main {
    private static final Map<Integer, Integer> AWT_TO_GLFW = Map.ofEntries(
            Map.entry(KeyEvent.VK_ENTER, 257), Map.entry(KeyEvent.VK_ESCAPE, 256),
            Map.entry(KeyEvent.VK_BACK_SPACE, 259), Map.entry(KeyEvent.VK_DELETE, 261),
            Map.entry(KeyEvent.VK_RIGHT, 262),
            Map.entry(KeyEvent.VK_LEFT, 263), Map.entry(KeyEvent.VK_DOWN, 264),
            Map.entry(KeyEvent.VK_UP, 265), Map.entry(KeyEvent.VK_HOME, 268),
            Map.entry(KeyEvent.VK_END, 269), Map.entry(KeyEvent.VK_EQUALS, 61),
            Map.entry(KeyEvent.VK_ADD, 334), Map.entry(KeyEvent.VK_ALT_GRAPH, 346),
            Map.entry(KeyEvent.VK_SPACE, 32));

    private Main() {}

    static int glfwKey(KeyEvent e) {
        int code = e.getKeyCode();
        boolean right = e.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT;
        if (code == KeyEvent.VK_ENTER && e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD) return 335;
        if (code == KeyEvent.VK_ALT) return right ? 346 : 342;
        if (code == KeyEvent.VK_SHIFT) return right ? 344 : 340;
        if (code == KeyEvent.VK_CONTROL) return right ? 345 : 341;
        if (code >= KeyEvent.VK_0 && code <= KeyEvent.VK_9 || code >= KeyEvent.VK_A && code <= KeyEvent.VK_Z) return code;
        // Keys outside this table, such as Tab or the function keys, give -1 and the listeners
        // drop them, though GLFW has codes for them.
        return AWT_TO_GLFW.getOrDefault(code, -1);
    }

    static int glfwMods(InputEvent e) {
        // Only the Shift, Control and Alt bits (1, 2, 4) are set in this stub; GLFW also has a
        // Super bit (8), which is never set here.
        return (e.isShiftDown() ? 1 : 0) | (e.isControlDown() ? 2 : 0) | (e.isAltDown() || e.isAltGraphDown() ? 4 : 0);
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            class_310 client = new class_310();
            BufferedImage frame = new BufferedImage(class_310.WINDOW_WIDTH, class_310.WINDOW_HEIGHT, BufferedImage.TYPE_INT_RGB);
            JPanel panel = new JPanel() {
                @Override
                protected void paintComponent(Graphics g) {
                    client.render(frame);
                    g.drawImage(frame, 0, 0, null);
                }
            };
            panel.setPreferredSize(new Dimension(class_310.WINDOW_WIDTH, class_310.WINDOW_HEIGHT));
            panel.setFocusable(true);
            panel.setFocusTraversalKeysEnabled(false);
            Set<Integer> down = new HashSet<>();
            panel.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    int key = glfwKey(e);
                    if (key >= 0) client.onKey(key, e.getKeyCode(), down.add(key) ? 1 : 2, glfwMods(e));
                }

                @Override
                public void keyReleased(KeyEvent e) {
                    int key = glfwKey(e);
                    if (key >= 0 && down.remove(key)) client.onKey(key, e.getKeyCode(), 0, glfwMods(e));
                }

                @Override
                public void keyTyped(KeyEvent e) {
                    char c = e.getKeyChar();
                    if (c != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(c)) client.onChar(c, glfwMods(e));
                }
            });
            MouseAdapter mouse = new MouseAdapter() {
                private int button(MouseEvent e) {
                    // Any button other than right or middle, extra side buttons included, is
                    // reported as the left button 0 here, while GLFW gives those buttons their own
                    // numbers.
                    return e.getButton() == MouseEvent.BUTTON3 ? 1 : e.getButton() == MouseEvent.BUTTON2 ? 2 : 0;
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    panel.requestFocusInWindow();
                    client.onMouseButton(e.getX() / (double) class_310.GUI_SCALE, e.getY() / (double) class_310.GUI_SCALE, button(e), true);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    client.onMouseButton(e.getX() / (double) class_310.GUI_SCALE, e.getY() / (double) class_310.GUI_SCALE, button(e), false);
                }

                @Override
                public void mouseMoved(MouseEvent e) {
                    client.onMouseMove(e.getX() / (double) class_310.GUI_SCALE, e.getY() / (double) class_310.GUI_SCALE);
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    mouseMoved(e);
                }
            };
            panel.addMouseListener(mouse);
            panel.addMouseMotionListener(mouse);
            JFrame window = new JFrame("Minecraft 1.21.4 (stand-in) - CalmeTix");
            window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            // Quitting leaves the open screen first, as the game does.
            window.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    client.method_1507(null);
                }
            });
            window.setResizable(false);
            window.add(panel);
            window.pack();
            window.setVisible(true);
            panel.requestFocusInWindow();
            new Timer(50, e -> client.tick()).start();
            new Timer(16, e -> panel.repaint()).start();
        });
    }
}
