/**
 * Main class for PRC/DOC Reader, launches reading control.
 *
 */
public class DocReader {

    public static void main(String[] args) {

        String filename = "ucity10.doc";
	// Font settings must exist before the view is built.
	Config.init("SansSerif", 10);

        // start up
        new DocReaderCtrl().run(filename);
    }
}
