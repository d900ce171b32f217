package evenements.test;

import evenements.Jeu;

public class Launcher {
    public static void main(String[] args) {
        // Constructs a Jeu with this title string and keeps no reference to it.
        new Jeu("Tête à claque");
    }
}
