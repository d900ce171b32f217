package evenements;

import java.net.URISyntaxException;

import javax.swing.JFrame;

/**
 * une classe pour jouer à un jeu idiot ou
 * le but est de cliquer sur les bons tux !
 */
public class Jeu extends JFrame {


    public Jeu(String titre) {
        super(titre);
        // Closing the window ends the application.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        try {
            add(new GamePanel());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // Packed before being shown, to the panels' preferred sizes.
        pack();
        setVisible(true);
        setResizable(false);
    }



}
