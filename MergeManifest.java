import java.io.File;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/** A small manifest merger: java MergeManifest.java OUT APP_MANIFEST LIB_MANIFEST...
 *  Adds the libraries' <application> children and <uses-permission>s to the app's manifest;
 *  elements of the same tag and android:name are merged (their children added), ${applicationId}
 *  is replaced and tools: attributes are dropped. Enough for Robolectric, not a full merger. */
public class MergeManifest {
    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    static final String TOOLS = "http://schemas.android.com/tools";

    public static void main(String[] args) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document app = f.newDocumentBuilder().parse(new File(args[1]));
        Element root = app.getDocumentElement();
        String pkg = root.getAttribute("package");
        Element application = (Element) root.getElementsByTagName("application").item(0);
        for (int i = 2; i < args.length; i++) {
            Element lib = f.newDocumentBuilder().parse(new File(args[i])).getDocumentElement();
            for (Element e : children(lib)) {
                if (e.getTagName().equals("uses-permission")) merge(root, e, app);
                if (e.getTagName().equals("application"))
                    for (Element c : children(e)) merge(application, c, app);
            }
        }
        clean(root, pkg);
        TransformerFactory.newInstance().newTransformer()
                .transform(new DOMSource(app), new StreamResult(new File(args[0])));
    }

    /** Adds e under parent, or merges its children into the element of the same tag and name. */
    static void merge(Element parent, Element e, Document doc) {
        String name = e.getAttributeNS(ANDROID, "name");
        for (Element old : children(parent)) {
            if (old.getTagName().equals(e.getTagName()) && old.getAttributeNS(ANDROID, "name").equals(name)
                    && !name.isEmpty()) {
                for (Element c : children(e)) merge(old, c, doc);
                return;
            }
        }
        parent.appendChild(doc.importNode(e, true));
    }

    static void clean(Element e, String pkg) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if (TOOLS.equals(a.getNamespaceURI()) || TOOLS.equals(a.getValue())) e.removeAttributeNode(a);
            else a.setValue(a.getValue().replace("${applicationId}", pkg));
        }
        for (Element c : children(e)) clean(c, pkg);
    }

    static java.util.List<Element> children(Element e) {
        var list = new java.util.ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) list.add((Element) n);
        return list;
    }
}
