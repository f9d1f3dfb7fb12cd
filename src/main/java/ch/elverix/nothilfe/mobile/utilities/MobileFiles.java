package ch.elverix.nothilfe.mobile.utilities;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * File access for the configuration XML. The workspace file lives in the app's private files and
 * is made from the bundled asset Configuration.xml, which is also its template. Master.xml is read
 * from the private files or from the app's external files.
 */
public class MobileFiles {

    private static final String ASSET_CONFIGURATION = "Configuration.xml";

    /**
     * Copies the asset to the workspace file when that is missing, or always when setUpXml is
     * true. Returns whether the workspace file exists afterwards.
     */
    public Boolean ensureWorkspaceConfiguration(Context context, String fileNameAsset, String appConfigFileName, Boolean setUpXml) {
        File workspace = new File(context.getFilesDir(), appConfigFileName);
        if (!workspace.exists() || setUpXml) {
            try {
                InputStream in = context.getAssets().open(fileNameAsset);
                OutputStream out = new FileOutputStream(workspace);
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return workspace.exists();
    }

    public InputStream readWorkspaceStream(Context context, String fileName) throws Exception {
        return new FileInputStream(new File(context.getFilesDir(), fileName));
    }

    public InputStream readStream(Context context, String fileName) throws Exception {
        return new FileInputStream(new File(context.getFilesDir(), fileName));
    }

    public InputStream readExternalFileStream(Context context, String fileName) throws Exception {
        return new FileInputStream(new File(context.getExternalFilesDir(null), fileName));
    }

    /**
     * The workspace document; a missing workspace file is first made from the asset.
     */
    public Document loadXmlToWorkspaceDocument(Context context, String fileName) {
        ensureWorkspaceConfiguration(context, ASSET_CONFIGURATION, fileName, false);
        return loadXml(new File(context.getFilesDir(), fileName));
    }

    public void saveXMLFromDocumentWorkspace(Context context, String fileName, Document doc) {
        saveXml(new File(context.getFilesDir(), fileName), doc);
    }

    /**
     * Master.xml from the external files, else from the private files, else the asset template.
     */
    public Document loadXmlToDocument(Context context, String fileName) {
        File external = new File(context.getExternalFilesDir(null), fileName);
        if (external.exists()) return loadXml(external);
        File internal = new File(context.getFilesDir(), fileName);
        if (internal.exists()) return loadXml(internal);
        try {
            InputStream in = context.getAssets().open(ASSET_CONFIGURATION);
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            in.close();
            return doc;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveXMLFromDocument(Context context, String fileName, Document doc) {
        saveXml(new File(context.getExternalFilesDir(null), fileName), doc);
    }

    private Document loadXml(File file) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void saveXml(File file, Document doc) {
        try {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
