/*
 * Tests drive one Jeu window through its Swing controls and check the state of the GamePanel it
 * holds after each action. Before each test ouvrir builds the window on the event dispatch thread
 * and pulls the panel's private widgets out by reflection through champ; fermer disposes the
 * window afterwards. Every click or setter goes through edt, which blocks until Swing has handled
 * it, and attendre polls a condition on that thread for changes that arrive later from timers or
 * the end dialog. The helpers cases, caseAvec and icones read the button grid.
 */
package evenements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evenements.test.Launcher;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Un test par fonction du jeu, sur le GamePanel que Jeu contient.
 */
class JeuTest {

    static {
        // le dialogue de fin propose « Oui » et « Non »
        Locale.setDefault(Locale.FRENCH);
    }

    /**
     * Widgets of the panel under test, filled in ouvrir from GamePanel's private fields of the
     * same names; a renamed field makes getDeclaredField throw and every test fail in setup.
     */
    private Jeu jeu;
    private GamePanel panel;
    private JSpinner spinner;
    private JButton addGentil, addMechant, start;
    private JSlider slider;
    private JLabel score, labelVitesse;
    private JLabel[] gentils, mechants;
    private JButton[][] grille;
    private JProgressBar bar;

    @BeforeEach
    void ouvrir() throws Exception {
        // The window is built on the event thread, and the panel is taken as the first child of
        // the content pane, so GamePanel must stay at index 0.
        edt(() -> jeu = new Jeu("Tête à claque"));
        panel = (GamePanel) jeu.getContentPane().getComponent(0);
        spinner = champ("spinnerTux");
        addGentil = champ("buttonAddGentil");
        addMechant = champ("buttonAddMechant");
        start = champ("buttonStart");
        slider = champ("sliderVitesse");
        score = champ("labelScore");
        labelVitesse = champ("labelVitesse");
        gentils = champ("labelsGentils");
        mechants = champ("labelsMechants");
        grille = champ("buttonsJeu");
        bar = champ("bar");
    }

    @AfterEach
    void fermer() throws Exception {
        // Disposing on the event thread after each test keeps windows from piling up, which
        // dialogue and demarrageOuvreLaFenetre rely on when they search all open windows.
        edt(() -> jeu.dispose());
    }

    @Test
    void demarrageOuvreLaFenetre() throws Exception {
        // Launcher opens a second window of its own, so the filter skips jeu and takes the visible
        // frame carrying the same title.
        Launcher.main(new String[0]);
        JFrame f = (JFrame) Arrays.stream(Frame.getFrames())
                .filter(w -> w != jeu && w.isVisible() && "Tête à claque".equals(w.getTitle())).findFirst().get();
        try {
            assertFalse(f.isResizable());
            assertEquals(JFrame.EXIT_ON_CLOSE, f.getDefaultCloseOperation());
            assertEquals(f.getPreferredSize(), f.getSize());
            BorderLayout layout = (BorderLayout) ((Container) f.getContentPane().getComponent(0)).getLayout();
            List<Component> ouest = composants(layout.getLayoutComponent(BorderLayout.WEST));
            List<String> textes = new ArrayList<>();
            for (Component c : ouest) {
                // Only non-empty label texts are kept, in the depth-first order given by
                // composants, so the expected list follows the tree order of the west panel.
                if (c instanceof JLabel && ((JLabel) c).getText() != null && !((JLabel) c).getText().isEmpty()) {
                    textes.add(((JLabel) c).getText());
                }
            }
            assertEquals(List.of("Score : ", "0", "Temps restant : ", "Choisir les méchants et les gentils",
                    "Les gentils", "Les méchants", "Vitesse : ", "1"), textes);
            JSpinner s = (JSpinner) ouest.stream().filter(c -> c instanceof JSpinner).findFirst().get();
            assertTrue(s.getEditor() instanceof GamePanel.IconEditor);
            // The spinner's parent must hold exactly a button, the spinner and a button, in that
            // order.
            assertEquals(List.of(JButton.class, JSpinner.class, JButton.class),
                    Arrays.stream(s.getParent().getComponents()).map(Object::getClass).toList());
            JSlider v = (JSlider) ouest.stream().filter(c -> c instanceof JSlider).findFirst().get();
            assertEquals(List.of(1, 9), List.of(v.getMinimum(), v.getMaximum()));
            // Eight labels carry a border; labels without one are not counted.
            assertEquals(8, ouest.stream().filter(c -> c instanceof JLabel && ((JLabel) c).getBorder() != null).count());
            // In depth-first order the last component is the play button, which stays disabled
            // until tuxes are chosen.
            JButton play = (JButton) ouest.get(ouest.size() - 1);
            assertFalse(play.isEnabled());
            Container centre = (Container) layout.getLayoutComponent(BorderLayout.CENTER);
            // The centre holds nine cells, all disabled before a game starts.
            assertEquals(9, centre.getComponentCount());
            for (Component c : centre.getComponents()) {
                assertFalse(c.isEnabled());
            }
        } finally {
            // The finally block disposes the launched frame even when an assertion fails.
            edt(f::dispose);
        }
    }

    @Test
    void lesFlechesParcourentLesTuxs() throws Exception {
        List<Component> fleches = composants(spinner);
        // The arrow buttons are found by the names that Swing's basic spinner UI gives them.
        JButton suivant = (JButton) fleches.stream().filter(c -> "Spinner.nextButton".equals(c.getName())).findFirst().get();
        JButton precedent = (JButton) fleches.stream().filter(c -> "Spinner.previousButton".equals(c.getName())).findFirst().get();
        assertEquals(42, liste().size());
        edt(suivant::doClick);
        assertSame(liste().get(1), spinner.getValue());
        // The editor must show the very icon object that is the spinner value, checked by
        // identity.
        assertSame(spinner.getValue(), ((GamePanel.IconEditor) spinner.getEditor()).getIcon());
        edt(precedent::doClick);
        assertSame(liste().get(0), spinner.getValue());
        assertSame(liste().get(0), ((GamePanel.IconEditor) spinner.getEditor()).getIcon());
    }

    @Test
    void ajouterDesGentils() throws Exception {
        ajouterQuatre(addGentil, gentils, true);
        edt(() -> {
            for (int i = 0; i < 4; i++) {
                addMechant.doClick();
            }
        });
        // With both rows full the spinner is disabled, and 42 minus the 8 placed tuxes leaves 34
        // in the list.
        assertFalse(spinner.isEnabled());
        assertEquals(34, liste().size());
        for (int i = 0; i < 4; i++) {
            // None of the eight placed icons may still be offered by the spinner.
            assertFalse(liste().contains(gentils[i].getIcon()) || liste().contains(mechants[i].getIcon()));
        }
    }

    @Test
    void ajouterDesMechants() throws Exception {
        ajouterQuatre(addMechant, mechants, false);
    }

    // un tux va dans la première case, quitte le spinner, puis la rangée se remplit
    private void ajouterQuatre(JButton ajout, JLabel[] rangee, boolean play) throws Exception {
        Object tux = spinner.getValue();
        edt(ajout::doClick);
        assertSame(tux, rangee[0].getIcon());
        // Placing one tux shrinks the list from 42 to 41.
        assertEquals(41, liste().size());
        assertFalse(liste().contains(tux));
        assertNotSame(tux, spinner.getValue());
        // play says whether one tux of this kind alone is expected to enable start: true for a
        // gentil, false for a méchant.
        assertEquals(play, start.isEnabled());
        edt(() -> {
            for (int i = 0; i < 3; i++) {
                ajout.doClick();
            }
        });
        // After four clicks the row is full and its add button turns off, while the spinner stays
        // enabled because the other row still has room.
        assertFalse(ajout.isEnabled());
        assertTrue(spinner.isEnabled());
    }

    @Test
    void choisirLaVitesse() throws Exception {
        edt(() -> slider.setValue(7));
        assertEquals("7", labelVitesse.getText());
        // The private vitesse field must follow the slider, read back through champ.
        assertEquals(7, (int) champ("vitesse"));
    }

    @Test
    void jouerFigeLeChoixEtPlaceLesTuxs() throws Exception {
        // la barre et la grille ne changent que sur le thread de Swing, comme aux clics
        boolean[] horsEdt = new boolean[1];
        // Each listener ORs in a flag if a change arrives off the event thread; an array is used
        // so the lambdas can write to it.
        bar.addChangeListener(e -> horsEdt[0] |= !SwingUtilities.isEventDispatchThread());
        cases().forEach(b -> b.addPropertyChangeListener("icon", e -> horsEdt[0] |= !SwingUtilities.isEventDispatchThread()));
        edt(() -> {
            addGentil.doClick();
            addMechant.doClick();
            slider.setValue(3);
            start.doClick();
        });
        // The start time is taken only after the clicks have returned, so the measured delay is a
        // lower bound.
        long debut = System.currentTimeMillis();
        for (Component c : List.of(slider, addGentil, addMechant, spinner, start)) {
            assertFalse(c.isEnabled());
        }
        assertTrue(cases().allMatch(Component::isEnabled));
        // The test waits until the bar has moved and both chosen tuxes are shown in the grid.
        attendre(() -> bar.getValue() > 0 && icones().size() == 2);
        // At speed 3 the first update must come no sooner than 650 ms after start.
        assertTrue(System.currentTimeMillis() - debut >= 650);
        // The bar then reads 3, the same number as the chosen speed.
        assertEquals(3, bar.getValue());
        assertTrue(icones().containsAll(List.of(gentils[0].getIcon(), mechants[0].getIcon())));
        assertFalse(horsEdt[0]);
    }

    @Test
    void cliquerUneCase() throws Exception {
        List<String> scores = new ArrayList<>();
        edt(() -> {
            addGentil.doClick();
            addMechant.doClick();
            slider.setValue(5);
            start.doClick();
            // case vide, méchant à 0, gentil, gentil, méchant
            for (Icon cible : new Icon[] {null, mechants[0].getIcon(), gentils[0].getIcon(), gentils[0].getIcon(),
                    mechants[0].getIcon()}) {
                // doClick(0) presses without holding, so the event thread is not put to sleep;
                // caseAvec(null) picks the first empty cell.
                caseAvec(cible).doClick(0);
                scores.add(score.getText());
            }
        });
        // At speed 5: the empty cell leaves 0, a méchant at 0 stays at 0, each gentil adds 5 (5,
        // then 10), and the méchant takes 5 back (5).
        assertEquals(List.of("0", "0", "5", "10", "5"), scores);
    }

    @Test
    void finDuJeuEtNouvellePartie() throws Exception {
        edt(() -> {
            addGentil.doClick();
            addMechant.doClick();
            slider.setValue(9);
            start.doClick();
            caseAvec(null).doClick(0);
            caseAvec(gentils[0].getIcon()).doClick(0);
        });
        // The end dialog opens later and off this call, so it is polled for.
        attendre(() -> dialogue() != null);
        JDialog fin = dialogue();
        List<Component> contenu = composants(fin);
        JOptionPane pane = (JOptionPane) contenu.stream().filter(c -> c instanceof JOptionPane).findFirst().get();
        JButton oui = (JButton) contenu.stream()
                .filter(c -> c instanceof JButton && "Oui".equals(((JButton) c).getText())).findFirst().get();
        // répondre d'abord : un dialogue fermé autrement termine le programme
        edt(oui::doClick);
        assertEquals("Fin du jeu", fin.getTitle());
        // At speed 9 the score is 9, from one gentil hit, since the empty cell added nothing.
        assertEquals("Votre score est de 9 souhaitez-vous une autre partie ?", pane.getMessage());
        // The new game puts all 42 tuxes back in the spinner list.
        attendre(() -> liste().size() == 42);
        // Score and speed labels are compared as strings, slider and bar as ints.
        assertEquals(List.of("0", "1", 1, 0), List.of(score.getText(), labelVitesse.getText(), slider.getValue(), bar.getValue()));
        for (int i = 0; i < 4; i++) {
            assertNull(gentils[i].getIcon());
            assertNull(mechants[i].getIcon());
        }
        assertTrue(icones().isEmpty());
        assertFalse(cases().anyMatch(Component::isEnabled));
        assertFalse(start.isEnabled());
        for (Component c : List.of(slider, addGentil, addMechant, spinner)) {
            assertTrue(c.isEnabled());
        }
    }

    private JDialog dialogue() {
        // Returns the visible dialog owned by jeu, or null when there is none yet, which attendre
        // checks for.
        return (JDialog) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isVisible() && w.getOwner() == jeu).findFirst().orElse(null);
    }

    private JButton caseAvec(Icon icon) {
        // Icons are compared by identity; get throws if no cell holds that icon.
        return cases().filter(b -> b.getIcon() == icon).findFirst().get();
    }

    private List<Icon> icones() {
        return cases().map(JButton::getIcon).filter(Objects::nonNull).toList();
    }

    private Stream<JButton> cases() {
        return Arrays.stream(grille).flatMap(Arrays::stream);
    }

    private static void attendre(BooleanSupplier condition) throws Exception {
        // The poll runs at least once, every 20 ms for up to 10 s, and reads the condition on the
        // event thread so Swing state is seen between events; it fails if the condition never
        // held.
        long fin = System.currentTimeMillis() + 10000;
        boolean[] ok = new boolean[1];
        do {
            Thread.sleep(20);
            edt(() -> ok[0] = condition.getAsBoolean());
        } while (!ok[0] && System.currentTimeMillis() < fin);
        assertTrue(ok[0]);
    }

    private List<?> liste() {
        return ((SpinnerListModel) spinner.getModel()).getList();
    }

    private static List<Component> composants(Component c) {
        // Pre-order walk: the component first, then each child's subtree in order.
        List<Component> tous = new ArrayList<>(List.of(c));
        if (c instanceof Container) {
            for (Component enfant : ((Container) c).getComponents()) {
                tous.addAll(composants(enfant));
            }
        }
        return tous;
    }

    @SuppressWarnings("unchecked")
    private <T> T champ(String nom) throws ReflectiveOperationException {
        Field f = GamePanel.class.getDeclaredField(nom);
        f.setAccessible(true);
        return (T) f.get(panel);
    }

    private static void edt(Runnable r) throws Exception {
        // invokeAndWait blocks the test thread until the runnable has finished, and wraps its
        // exceptions in InvocationTargetException; it must not be called from the event thread
        // itself.
        SwingUtilities.invokeAndWait(r);
    }
}
