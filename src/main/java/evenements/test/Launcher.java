package evenements.test;

import evenements.Jeu;

import java.net.URISyntaxException;

public class Launcher {
    /**
     * A URISyntaxException is not caught here and ends the program.
     */
    public static void main(String[] args) throws URISyntaxException {
        Jeu game = new Jeu("Tête à claque");
    }
}
