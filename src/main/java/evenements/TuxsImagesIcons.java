/*
 * Loads a fixed list of tux images from the class path and scales each one to a 100 x 100 icon.
 * The icons are kept, in list order, in a Vector that callers can modify. Each new instance
 * reloads the full set.
 */
package evenements;

import java.awt.Image;
import java.net.URI;
import java.util.Vector;

import javax.swing.ImageIcon;

public class TuxsImagesIcons {

    // taille des images
    private static final int size = 100;
    /**
     * Returned directly by getTuxs, so removals made by callers show up in later calls on this
     * same instance.
     */
    private Vector<ImageIcon> tuxs;


    public TuxsImagesIcons(URI dirUri) {
        String[] fichiers = {
                "auteur01-punchoutux.png", "auteur01-ninjatux.png", "auteur02-rash-tux.png", "auteur02-kempachi-tux.png",
                "auteur03-cretin-tux.png", "auteur04-capitain-flam-tux.png", "auteur05-ursux.png", "auteur05-girafux.png",
                "auteur06-japanese-tiny.png", "auteur07-jafar.png", "auteur07-homer-simpson.png",
                "auteur07-brown-mouse.png", "auteur08-bender-tux.png", "auteur09-butterfly-tiny-tux.png",
                "auteur10-play-tux.png", "auteur11-bluetooth-tux.png", "auteur12-tux-vegeta.png", "auteur13-sadhu-tux.png",
                "auteur14-scientifictux.png", "auteur14-fishbowl-tux.png", "auteur15-malibu-tux-pamela.png",
                "auteur16-inuyasha-inux-yasha.png", "auteur17-boo-tux.png", "auteur18-ichigo.png", "auteur19-princesse-tux.png",
                "auteur20-bbux-a-clockwork-tux.png", "auteur21-tiny-tux-boule-disco.png", "auteur22-hamtaro-tux.png",
                "auteur23-holi-cow-tux.png", "auteur24-eve-tux.png", "auteur25-ladybux.png", "auteur26-tux-tournesol.png",
                "auteur27-tux-egg.png", "auteur28-diver-tux.png", "auteur29-tux-une-fille.png",
                "auteur30-afro-tux-samourai.png", "auteur31-piglux.png", "auteur32-diving-tux.png", "auteur33-crazy-tux.png",
                "auteur34-tux-rainbow.png", "auteur35-astronautux.png",
                "auteur36-jobulanux.png"
        };
        tuxs = new Vector<ImageIcon>();
        for (int i = 0; i < fichiers.length; i++) {
            // Each file is looked up by name under the fixed evenements/ressources/tuxs/
            // class-path folder.
            ImageIcon img = new ImageIcon(getClass().getClassLoader().getResource("evenements/ressources/tuxs/" + fichiers[i]));
            // Both dimensions are given, so images that are not square are stretched to exactly
            // 100 x 100.
            Image newimg = img.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH);
            tuxs.add(new ImageIcon(newimg));
        }
    }

    public Vector<ImageIcon> getTuxs() {
        return tuxs;
    }

    /**
     * The same 100 px for every instance; GamePanel derives its label, cell and button sizes from
     * it.
     */
    public int getSize(){
        return size;
    }

}
