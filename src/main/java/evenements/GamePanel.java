/*
 * Runs a 3x3 click game. The player first picks up to four gentil and four méchant tux icons with
 * a spinner, then presses Start and clicks grid buttons where those icons are scattered at random.
 * A click on a gentil adds the speed to the score, and a click on a méchant takes it away, with
 * zero as the floor. A SwingWorker fills the progress bar over time and reshuffles the grid on
 * each tick, and each click also reshuffles it. All game state (score, counts, and the chosen
 * icons held in the label arrays) lives in the panel's fields, and initValues resets it for the
 * first game and every later one.
 */
package evenements;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GamePanel extends JPanel {

    /**
     * Built during field initialization, before the constructor body, and must stay declared above
     * size, whose initializer reads it. A failing URI conversion here is why the constructor
     * declares URISyntaxException. initValues replaces it with a fresh instance for each game.
     */
    private TuxsImagesIcons tuxs = new TuxsImagesIcons(getClass().getClassLoader().getResource("evenements/ressources/tuxs/").toURI());
    // zone centrale contenant les boutons supposés contenir les tux
    private JButton[][] buttonsJeu;
    // les tux gentils
    private JLabel[] labelsGentils;
    // les tux méchants
    private JLabel[] labelsMechants;
    // le label affichant le score
    private JLabel labelScore;
    // le label affichant la vitesse
    private JLabel labelVitesse;
    // le slider permettant de choisir la vitesse du jeu
    private JSlider sliderVitesse;
    // le bouton pour commencer la partie
    private JButton buttonStart;
    // le bouton permettant d'ajouter un tux gentil dans la liste des gentils
    private JButton buttonAddGentil;
    // le bouton permettant d'ajouter un tux méchant dans la liste des méchants
    private JButton buttonAddMechant;
    // la barre de progression pour représenter le temps restant
    private JProgressBar bar;
    // le spinner servant à naviguer dans tux et à ajouter un méchant ou un gentil
    private JSpinner spinnerTux;
    // la taille des tux
    private int size = tuxs.getSize();
    // le score
    private int score;
    // la vitesse (et peut être considérée comme un multiplicateur au score)
    private int vitesse;
    // le nombre de tux gentils
    private int nbGentils;
    // le nombre de tux méchants
    private int nbMechants;

    /**
     * Game clock: it sleeps, then on the Swing thread advances the bar and reshuffles the grid,
     * until the bar reaches 100 or the worker is cancelled. done then ends the game.
     */
    private class PasseLeTemps extends SwingWorker<Void, Void> {

        @Override
        protected Void doInBackground() throws Exception {

            while ((bar.getValue() < 100) && !isCancelled()) {
                // Higher speed means shorter pauses: speed 1 sleeps 900 ms, speed 9 sleeps 100 ms.
                Thread.sleep((10 - sliderVitesse.getValue()) * 100);
                // la barre et la grille changent sur le thread de Swing, jamais pendant un clic
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        // Each tick adds the speed to the bar. Speed 1 needs 100 ticks, about 90
                        // s. Speed 9 needs 12 ticks, about 1.2 s: after 11 ticks the bar is at 99,
                        // and the next step is clamped to the bar's maximum of 100.
                        bar.setValue(bar.getValue() + sliderVitesse.getValue());
                        changeTux();
                    }
                });
            }

            return null;
        }

        @Override
        protected void done() {
            super.done();
            // Runs on the Swing thread after the loop ends. A cancelled worker ends silently;
            // otherwise the final score is shown, and the answer either resets the panel for a new
            // round of choices or exits the whole program.
            if (!isCancelled()) {
                int reponse = JOptionPane.showConfirmDialog(
                        getParent(), "Votre score est de " + score + " souhaitez-vous une autre partie ?",
                        "Fin du jeu", JOptionPane.YES_NO_OPTION);
                if (reponse == JOptionPane.YES_OPTION) {
                    try {
                        // Resetting re-enables the choice controls and empties both groups, so the
                        // player picks tuxs again before the next Start.
                        initValues();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    System.exit(0);
                }
            }
        }
    }

    /** Editeur pour les tux dans le spinner
     */
    class IconEditor extends JLabel implements ChangeListener {
        JSpinner spinner;
        Icon icon;

        /**
         * Shows the spinner's current icon in place of a text field and listens to the spinner so
         * the label follows every value change. The casts require the spinner's values to be
         * Icons.
         */
        public IconEditor(JSpinner spinnerSource) {
            super((Icon) spinnerSource.getValue());
            this.icon = (Icon) spinnerSource.getValue();
            this.spinner = spinnerSource;
            spinner.addChangeListener(this);
        }

        public Icon getIcon() {
            return icon;
        }

        public JSpinner getSpinner() {
            return spinner;
        }

        public void stateChanged(ChangeEvent ce) {
            icon = (Icon) spinner.getValue();
            setIcon(icon);
        }

    }

    /**
     * Builds every component, resets the game state with initValues, lays out a vertical control
     * column to the west and the 3x3 grid in the centre, then wires the listeners. Nothing can be
     * played until at least one gentil has been added, because initValues disables Start and the
     * grid.
     */
    public GamePanel() throws URISyntaxException {
        // initialisation des attributs
        labelScore = new JLabel();
        bar = new JProgressBar(0);
        // The model wraps the list returned by tuxs, so removing a chosen icon from that list also
        // removes it from the spinner's choices.
        spinnerTux = new JSpinner(new SpinnerListModel(tuxs.getTuxs()));
        labelsGentils = new JLabel[4];
        labelsMechants = new JLabel[4];
        vitesse = 1;
        // Speed ranges from 1 to 9; the game clock sleeps (10 - speed) x 100 ms, which stays
        // positive across this range.
        sliderVitesse = new JSlider(1, 9, vitesse);
        labelVitesse = new JLabel(String.valueOf(vitesse));
        ImageIcon img = new ImageIcon(getClass().getClassLoader().getResource("evenements/ressources/buttons/play.png"));
        // Button icons are scaled from the tux size: the play icon to half of it (50 px with 100
        // px tuxs), and the two add icons to a quarter (25 px).
        Image newimg = img.getImage().getScaledInstance(size / 2, size / 2, Image.SCALE_SMOOTH);
        buttonStart = new JButton(new ImageIcon(newimg));
        img = new ImageIcon(getClass().getClassLoader().getResource("evenements/ressources/buttons/smileyKindy.png"));
        newimg = img.getImage().getScaledInstance(size / 4, size / 4, Image.SCALE_SMOOTH);
        buttonAddGentil = new JButton(new ImageIcon(newimg));
        img = new ImageIcon(getClass().getClassLoader().getResource("evenements/ressources/buttons/smileyEvil.png"));
        newimg = img.getImage().getScaledInstance(size / 4, size / 4, Image.SCALE_SMOOTH);
        buttonAddMechant = new JButton(new ImageIcon(newimg));
        for (int i = 0; i < labelsMechants.length; i++) {
            labelsMechants[i] = new JLabel();
            labelsMechants[i].setPreferredSize(new Dimension(size, size));
            labelsMechants[i].setBorder(BorderFactory.createLineBorder(Color.BLACK));
        }
        for (int i = 0; i < labelsGentils.length; i++) {
            labelsGentils[i] = new JLabel();
            labelsGentils[i].setPreferredSize(new Dimension(size, size));
            labelsGentils[i].setBorder(BorderFactory.createLineBorder(Color.BLACK));
        }
        buttonsJeu = new JButton[3][3];
        // Initialisation des boutons de la zone centrale
        for (int i = 0; i < buttonsJeu.length; i++) {
            for (int j = 0; j < buttonsJeu[i].length; j++) {
                buttonsJeu[i][j] = new JButton();
                // Grid cells are twice the tux size, 200 x 200 px with 100 px tuxs; initValues
                // disables them until Start is pressed.
                buttonsJeu[i][j].setPreferredSize(new Dimension(size * 2, size * 2));
            }
        }
        // initialisation du score, de la vitesse, du temps
        initValues();
        // Layout
        setLayout(new BorderLayout());
        // Le panel à l'ouest
        JPanel panelWest = new JPanel();
        panelWest.setLayout(new BoxLayout(panelWest, BoxLayout.Y_AXIS));
        JPanel panel1 = new JPanel(new GridLayout(1, 2));
        panel1.add(new JLabel("Score : "));
        panel1.add(labelScore);
        panelWest.add(panel1);
        JPanel panel2 = new JPanel(new GridLayout(1, 2));
        panel2.add(new JLabel("Temps restant : "));
        panel2.add(bar);
        panelWest.add(panel2);
        JPanel panel3 = new JPanel();
        panel3.add(new JLabel("Choisir les m\u00e9chants et les gentils"));
        panelWest.add(panel3);
        JPanel panel4 = new JPanel();
        // The editor's constructor reads the spinner's current value, so it is attached only after
        // spinnerTux has been built with its list.
        spinnerTux.setEditor(new IconEditor(spinnerTux));
        spinnerTux.setPreferredSize(new Dimension(size, size));
        panel4.add(buttonAddGentil);
        panel4.add(spinnerTux);
        panel4.add(buttonAddMechant);
        panelWest.add(panel4);
        JPanel panel5 = new JPanel();
        panel5.add(new JLabel("Les gentils"));
        panelWest.add(panel5);
        JPanel panel6 = new JPanel();
        for (int i = 0; i < labelsGentils.length; i++) {
            panel6.add(labelsGentils[i]);
        }
        panelWest.add(panel6);
        JPanel panel7 = new JPanel();
        panel7.add(new JLabel("Les m\u00e9chants"));
        panelWest.add(panel7);
        JPanel panel8 = new JPanel();
        for (int i = 0; i < labelsMechants.length; i++) {
            panel8.add(labelsMechants[i]);
        }
        panelWest.add(panel8);
        JPanel panel9 = new JPanel(new GridLayout(1, 2));
        panel9.add(new JLabel("Vitesse : "));
        panel9.add(labelVitesse);
        panelWest.add(panel9);
        sliderVitesse.setPaintLabels(true);
        sliderVitesse.setMajorTickSpacing(2);
        sliderVitesse.setMinorTickSpacing(1);
        sliderVitesse.setPaintTicks(true);
        panelWest.add(sliderVitesse);
        JPanel panel10 = new JPanel();
        panel10.add(buttonStart);
        panelWest.add(panel10);
        // le panel du centre
        JPanel panelCentre = new JPanel(new GridLayout(3, 3));
        for (int i = 0; i < buttonsJeu.length; i++) {
            for (int j = 0; j < buttonsJeu[i].length; j++) {
                panelCentre.add(buttonsJeu[i][j]);
            }
        }
        add(panelWest,BorderLayout.WEST);
        add(panelCentre, BorderLayout.CENTER);

        buttonAddGentil.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The counts also serve as the next free slot index in the label arrays, so this
                // check keeps the index within the four labels. Reaching four disables the add
                // button, and the spinner as well once both groups are full.
                if (nbGentils < 4) {
                    addKindIcon();
                    nbGentils++;
                    // Start becomes available with the first gentil; no méchant is required.
                    buttonStart.setEnabled(true);
                    if (nbGentils == 4) {
                        buttonAddGentil.setEnabled(false);
                        if (nbMechants == 4) {
                            spinnerTux.setEnabled(false);
                        }
                    }
                }
            }
        });
        buttonAddMechant.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (nbMechants < 4) {
                    addEvilIcon();
                    nbMechants++;
                    if (nbMechants == 4) {
                        buttonAddMechant.setEnabled(false);
                        if (nbGentils == 4) {
                            spinnerTux.setEnabled(false);
                        }
                    }
                }
            }
        });
        // The slider sets vitesse live, which is the number of points gained or lost per click;
        // Start disables it for the whole game.
        sliderVitesse.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                vitesse = sliderVitesse.getValue();
                labelVitesse.setText(String.valueOf(vitesse));
            }
        });

        buttonStart.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Locks the choices and the speed for the whole game, so vitesse, the icon labels
                // and the counts stay fixed while the clock and clicks read them. Then the grid is
                // enabled and a fresh worker is started.
                sliderVitesse.setEnabled(false);
                buttonAddMechant.setEnabled(false);
                buttonAddGentil.setEnabled(false);
                spinnerTux.setEnabled(false);
                for (int x = 0; x < 3; x++) {
                    for (int y = 0; y < 3; y++) {
                        buttonsJeu[x][y].setEnabled(true);
                    }
                }
                buttonStart.setEnabled(false);
                new PasseLeTemps().execute();
            }
        });

        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                buttonsJeu[x][y].addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Classifies the clicked cell by icon identity: the same ImageIcon object
                        // is set on the label and on the button, so == matches. An empty cell has
                        // a null icon and matches neither group, so the score is unchanged, but
                        // the grid is still reshuffled.
                        Icon icon = ((JButton) e.getSource()).getIcon();
                        if (isKind(icon)) {
                            // For example, at speed 3 a gentil click adds 3 and a méchant click
                            // takes 3, and a score of 2 then becomes 0 rather than -1.
                            score += vitesse;
                        } else if (isEvil(icon)) {
                            score -= vitesse;
                            if (score < 0) {
                                score = 0;
                            }
                        }
                        labelScore.setText(String.valueOf(score));
                        changeTux();
                    }
                });
            }
        }
    }

    /**
     * ajoute le tux courant du spinner parmi les méchants, et décide un nouveau tux courant
     */
    private void addEvilIcon() {
        // The chosen icon goes into the next free méchant label, indexed by nbMechants before the
        // caller increments it. It is removed from the shared list so it can't also be chosen as a
        // gentil, which keeps isKind and isEvil from both matching one icon.
        Object object = spinnerTux.getValue();
        labelsMechants[nbMechants].setIcon((Icon) object);
        tuxs.getTuxs().remove(object);
        // After the removal the spinner is moved to a neighbouring value; at the end of the list,
        // where no next value exists, the previous one is taken.
        if (spinnerTux.getModel().getNextValue() != null) {
            spinnerTux.getModel().setValue(spinnerTux.getModel().getNextValue());
        } else {
            spinnerTux.getModel().setValue(spinnerTux.getModel().getPreviousValue());
        }
    }

    /**
     * ajoute le tux courant du spinner parmi les gentils, et décide un nouveau tux courant
     */
    private void addKindIcon() {
        // Same steps as addEvilIcon, but into labelsGentils at index nbGentils.
        Object object = spinnerTux.getValue();
        labelsGentils[nbGentils].setIcon((Icon) object);
        tuxs.getTuxs().remove(object);
        if (spinnerTux.getModel().getNextValue() != null) {
            spinnerTux.getModel().setValue(spinnerTux.getModel().getNextValue());
        } else {
            spinnerTux.getModel().setValue(spinnerTux.getModel().getPreviousValue());
        }
    }

    /**
     * change la position des tux des gentils et des méchants sur la zone centrale
     */
    private void changeTux() {
        // (int)(random * n) + 1 yields 1 to n for n of at least 1; with four gentils that is 1 to
        // 4. The first labels are always the ones used, so the first gentil appears on every
        // shuffle and the fourth only when nbKind is 4.
        int nbKind = (int) (Math.random() * nbGentils) + 1;
        int nbEvil = (int) (Math.random() * nbMechants) + 1;
        int i = 0;
        int x, y;
        for (x = 0; x < 3; x++) {
            for (y = 0; y < 3; y++) {
                // All cells are cleared first, so the emptiness test below only sees icons placed
                // during this call.
                buttonsJeu[x][y].setIcon(null);
            }

        }

        // Random cells are retried until an empty one turns up. At most 4 + 4 = 8 icons go into 9
        // cells, so a free cell always remains and both loops end.
        while (i < nbKind) {
            x = (int) (Math.random() * 3);
            y = (int) (Math.random() * 3);
            if (buttonsJeu[x][y].getIcon() == null) {
                buttonsJeu[x][y].setIcon(labelsGentils[i].getIcon());
                i++;
            }
        }
        i = 0;
        while (i < nbEvil) {
            x = (int) (Math.random() * 3);
            y = (int) (Math.random() * 3);
            if (buttonsJeu[x][y].getIcon() == null) {
                buttonsJeu[x][y].setIcon(labelsMechants[i].getIcon());
                i++;
            }
        }
    }

    /**
     * Initialise différents attributs pour une nouvelle partie
     */
    private void initValues() throws URISyntaxException {
        score = 0;
        vitesse = 1;
        nbGentils = 0;
        nbMechants = 0;
        labelScore.setText(String.valueOf(score));
        sliderVitesse.setValue(vitesse);
        // Start stays disabled until a gentil is chosen again.
        buttonStart.setEnabled(false);
        // A new instance restores the full list, including the tuxs removed by the previous game's
        // choices; size is refreshed from it.
        tuxs = new TuxsImagesIcons(getClass().getClassLoader().getResource("evenements/ressources/tuxs/").toURI());
        size = tuxs.getSize();
        // le spinner lit la nouvelle liste, d'où les tux choisis sont retirés
        ((SpinnerListModel) spinnerTux.getModel()).setList(tuxs.getTuxs());
        bar.setValue(0);
        for (int i = 0; i < buttonsJeu.length; i++) {
            for (int j = 0; j < buttonsJeu[i].length; j++) {
                // Grid buttons are disabled and emptied, so clicks before Start do nothing.
                buttonsJeu[i][j].setEnabled(false);
                buttonsJeu[i][j].setIcon(null);
            }
        }
        for (int i = 0; i < labelsGentils.length; i++) {
            labelsGentils[i].setIcon(null);
        }
        for (int i = 0; i < labelsMechants.length; i++) {
            labelsMechants[i].setIcon(null);
        }
        sliderVitesse.setEnabled(true);
        spinnerTux.setEnabled(true);
        buttonAddMechant.setEnabled(true);
        buttonAddGentil.setEnabled(true);
    }

    /**
     * vérifie si le tux dont l'icône est passée est un tux méchant
     *
     * @param icon l'icône passé en paramètre
     * @return vrai s'il est méchant
     */
    private boolean isEvil(Icon icon) {
        boolean res = false;
        for (int i = 0; i < nbMechants && !res; i++) {
            // Only the first nbMechants labels hold chosen icons, and the comparison is by
            // reference, matching the very object placed on the grid.
            if (labelsMechants[i].getIcon() == icon) {
                res = true;

            }
        }
        return res;
    }


    /**
     * Vérifie si l'icône du bouton enfoncé indique qu'il est gentil ou pas
     *
     * @param icon l'icône en question
     * @return vrai s'il est gentil
     */
    private boolean isKind(Icon icon) {
        boolean res = false;
        for (int i = 0; i < nbGentils && !res; i++) {
            if (labelsGentils[i].getIcon() == icon) {
                res = true;
            }
        }
        return res;
    }
}
