/*
 * Builds the app's MobileConfiguration from a workspace XML file, a remote configuration, a
 * bundled asset XML and a Master XML file, and writes values back into those XML files and
 * SharedPrefs. Reading uses a pull parser that hands the first text after each start tag to
 * AssignConfigValue, which matches lowercased tag names to setters and converts text with
 * tryParse, tryParseFloat or tryParseBoolean. Writing loads an existing DOM document, walks up to
 * seven levels below its first "Konfiguration" element, lets UpdateXMLValues overwrite the text of
 * each known tag, and saves the document. The private loaders read the shared _context field, so a
 * public entry point that sets it must run first.
 */
package ch.elverix.nothilfe.mobile.utilities;

import android.annotation.SuppressLint;
import android.content.Context;

import ch.elverix.nothilfe.mobile.profilerecording.dataanalysis.LimitDataStorage;
import ch.elverix.nothilfe.mobile.services.MobileConfiguration;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * UseValueOf silences the lint warning for the new Integer(text) call in tryParse.
 */
@SuppressLint("UseValueOf")
public class ManageConfiguration {
	/**
	 * Set by ResetConfiguration, UpdateConfiguration, GetConfiguration and GetConfigurationOld;
	 * the private Load methods read files and assets through it rather than through a parameter.
	 */
	private Context _context;
	/**
	 * Master XML name used by the external and plain loaders in GetConfigurationOld and as the
	 * target of SaveConfigurationToXml and SaveExternalConfigurationToXml.
	 */
	private String _fileName = "Master.xml";
	/**
	 * Only handed on to enureWorkspaceConfiguration; LoadConfigurationFromXmlAssets opens the
	 * asset by its literal name, so renaming the asset means changing both places.
	 */
	private String _fileNameAsset = "Configuration.xml";
	private boolean _configLoaded = false;
	/**
	 * Workspace file name used for reading the workspace copy, for writing it, and for ensuring it
	 * exists.
	 */
	private String AppConfigFileName = "WorkspaceConfiguration.xml";
	
	/**
	 * A config counts as empty when it is null, has no version number, or its version string has
	 * two characters or fewer; for example "1.0" (three characters) counts as loaded while "12"
	 * does not. Callers use it to throw away a parse that returned an object but found no usable
	 * version tag.
	 */
	private Boolean isWorkspaceNull(MobileConfiguration cfg){
		if (cfg == null) return true;
		if (cfg.getVersionsNr() == null) return true;
		if (cfg.getVersionsNr().length() > 2) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Rebuilds the workspace from the bundled asset: ensures the workspace file, parses the asset
	 * into newCfg, then writes the result to SharedPrefs and the workspace XML. An exception
	 * inside the asset parse is swallowed and newCfg keeps its incoming reference; otherwise it
	 * becomes whatever the loader returned.
	 */
	public MobileConfiguration ResetConfiguration(Context context, MobileConfiguration newCfg){
    	_context = context;
        
        // SaveConfigurationToWorkspace below loads the workspace file as a DOM document and only
        // edits nodes already in it, so the file has to be in place before that save; the true
        // flag is passed through to MobileFiles unchanged.
        enureWorkspaceConfiguration(_context, _fileNameAsset, AppConfigFileName, true);    	
        try{newCfg = LoadConfigurationFromXmlAssets(newCfg);}
        catch (Exception e) { }
        // SharedPrefs are written first, then the same object is written into the workspace XML.
        newCfg.SaveSharedPrefs(context.getApplicationContext());
        SaveConfigurationToWorkspace(_context, newCfg);
        return newCfg;
	}
	
	/**
	 * Returns the freshly downloaded configuration after storing it, or null when the download
	 * yields nothing, the result fails isWorkspaceNull, or saving throws. If the workspace write
	 * fails after SharedPrefs were saved, SharedPrefs already hold the new values even though null
	 * is returned.
	 */
	public MobileConfiguration UpdateConfiguration(Context context){
		_context = context;
		MobileConfiguration newCfg= null;
        // The remote fetch may return null; that case and a config without a usable version both
        // end the update before anything is stored.
        newCfg = RemoteConfiguration.getConfiguration(_context);

        //check if new cfg could be loaded with configfile
        if (newCfg == null || isWorkspaceNull(newCfg)  ) return null;
        
        try{
        	// neue Variable in SharedPrefs kopieren und alles gleichzeitig auch ins neue WorkspaceXml schreiben falls keine Fehler auftreten
        	newCfg.SaveSharedPrefs(context);
        	// The workspace XML is only rewritten after SharedPrefs were saved without an
        	// exception.
        	SaveConfigurationToWorkspace(_context,newCfg);
        } catch (Exception e) {return null;}
        
        return newCfg;
	}
		
	/**
	 * Tries three sources in order: the workspace XML, then the remote configuration, then the
	 * bundled asset. After a fallback the chosen values go into SharedPrefs and the workspace XML
	 * and the workspace is parsed again, so the returned object normally comes from that re-read.
	 * Only when the re-read fails is the remote or asset object returned directly. Example: no
	 * usable workspace file and a reachable remote source means the remote config is saved, the
	 * workspace is re-read, and the re-read object is returned.
	 */
	public MobileConfiguration GetConfiguration(Context context){
		_context = context;
        // Each workspace parse gets a new object, because the loader fills the object it is given
        // even when isWorkspaceNull later rejects the result.
        MobileConfiguration newCfg= new MobileConfiguration();
        MobileConfiguration newAssetCfg=null;
        MobileConfiguration newWorkspaceCfg=null;
        MobileConfiguration newRemoteCfg=null;

        //load Config from AppWorkspace
        try{newWorkspaceCfg=LoadConfigurationFromXmlWorkspace(newCfg);if(isWorkspaceNull(newWorkspaceCfg))newWorkspaceCfg=null;}catch (Exception e) {newWorkspaceCfg=null;}
        
        // if no cfg could be loaded from Workspace, use Remote config to fill Workspace with new stuff
        if( newWorkspaceCfg == null ){            
        	// The remote source is only asked when the workspace produced no usable configuration.
        	newRemoteCfg = RemoteConfiguration.getConfiguration(context);
        	
        	// if remote config is OK use it
        	if (newRemoteCfg != null) {
        		// A server setting given in the preferences is kept across the download.
        		String remoteServer = NetworkUtility.getServerSetting();
        		if (remoteServer != null) newRemoteCfg.setEmergencyIP(remoteServer);
        		// SharedPrefs get the remote values, including any server setting applied just
        		// above, before the workspace file is touched.
        		newRemoteCfg.SaveSharedPrefs(context);

                // SaveConfigurationToWorkspace only changes text of tags already present in the
                // workspace file, so the file is ensured from the asset first; tags missing from
                // that file are not stored.
                enureWorkspaceConfiguration(_context, _fileNameAsset, AppConfigFileName, true);
                newRemoteCfg.SaveSharedPrefs(context);
                SaveConfigurationToWorkspace(_context,newRemoteCfg);
                
                newCfg = new MobileConfiguration();                
                // Re-reading the workspace makes the returned object reflect what was actually
                // written; if the read throws or fails isWorkspaceNull, newWorkspaceCfg stays null
                // and the remote object is returned instead.
                try{ newWorkspaceCfg=LoadConfigurationFromXmlWorkspace (newCfg);if(isWorkspaceNull(newWorkspaceCfg))newWorkspaceCfg=null;} catch (Exception e) {}
        	}
        }
        
        // if Workspace could not be used and remote config not either: read cfg from asset
        if( newWorkspaceCfg == null && newRemoteCfg == null){            
        	
        	// SharedPrefs receive the asset values once they are loaded below.
        	
        	newCfg = new MobileConfiguration();
        	// newAssetCfg stays null when the asset cannot be opened or parsing throws before
        	// returning.
        	try{newAssetCfg = LoadConfigurationFromXmlAssets(newCfg);} catch (Exception e) { }
        	// A server setting given in the preferences is kept across the fallback too.
        	String server = NetworkUtility.getServerSetting();
        	// The null check keeps a missing asset config from being dereferenced while the
        	// preference server is copied in.
        	if (newAssetCfg != null && server != null) newAssetCfg.setEmergencyIP(server);
        	// Wrapped in try because newAssetCfg may still be null here.
        	try{newAssetCfg.SaveSharedPrefs(context);}catch (Exception e){}
			
        	// here save new to Workspace
        	try{SaveConfigurationToWorkspace(_context,newAssetCfg);}catch (Exception e){}
        	
        	// A new object again, so the re-read does not inherit values from the earlier
        	// workspace attempt.
        	newCfg = new MobileConfiguration();
        	try{newWorkspaceCfg=LoadConfigurationFromXmlWorkspace(newCfg);if(isWorkspaceNull(newWorkspaceCfg))newWorkspaceCfg=null;}catch (Exception e) {}
        }

        // Result priority: the re-read workspace config, else the remote config, else the asset
        // config, which itself may be null when every source failed.
        if( newWorkspaceCfg == null ){
        	if (newRemoteCfg == null)
        		return newAssetCfg;
        	else
        		return newRemoteCfg;
        	}
        else
        	return newWorkspaceCfg;
	}
	
	
	// older variant: external and Master.xml configs with a newer version update overwrite the workspace
	public MobileConfiguration GetConfigurationOld(Context context){
        // Reads the asset, the workspace, an external Master.xml and an internal Master.xml; each
        // Master copy whose getVersionUpdate is higher than the workspace's is written into the
        // workspace, and the workspace is then parsed again and returned. Both Master copies are
        // compared with the same workspace value, so with workspace 3, external 5 and internal 4
        // both are written, the internal one last, and its values end up in the file.
        _context = context;
        MobileConfiguration newCfg= new MobileConfiguration();
        MobileConfiguration newAssetCfg= new MobileConfiguration();
        MobileConfiguration newWorkspaceCfg= new MobileConfiguration();
        MobileConfiguration newExCfg= new MobileConfiguration();
        
        boolean cfgOK = false;
        Boolean cfgXExists=false;
        Boolean cfgOKW=false;
        Boolean configFullyinWorkspace=false;
        
        // Passes false as setUpXml, unlike the other entry points which pass true.
        enureWorkspaceConfiguration(_context, _fileNameAsset, AppConfigFileName,false);

        try{LoadConfigurationFromXmlAssets(newAssetCfg);}catch (Exception e) { }

        try{newWorkspaceCfg=LoadConfigurationFromXmlWorkspace(newWorkspaceCfg);cfgOKW=true;}catch (Exception e) { }
        
        if(configFullyinWorkspace) return newWorkspaceCfg;

        // LoadExternalConfigurationFromXml returns null when the external file cannot be opened,
        // which leaves cfgXExists false and skips the external comparison.
        try{newExCfg=LoadExternalConfigurationFromXml(newExCfg,_fileName);cfgXExists=(newExCfg!=null);}catch (XmlPullParserException e) {e.printStackTrace();}
        catch (Exception e) {e.printStackTrace();}

        // Reads Master.xml through MobileFiles.readStream; null means the file could not be
        // opened, so cfgOK stays false.
        try{newCfg=LoadConfigurationFromXml(newCfg,_fileName);cfgOK=(newCfg!=null); } catch (Exception e) { }

        // Only a strictly higher version update replaces the workspace values; an equal number
        // keeps the workspace as it is.
        if(cfgXExists && newExCfg.getVersionUpdate()>newWorkspaceCfg.getVersionUpdate()){
        	SaveConfigurationToWorkspace(context, newExCfg);
        }

        if(cfgOK && newCfg.getVersionUpdate()>newWorkspaceCfg.getVersionUpdate()){
        	SaveConfigurationToWorkspace(context, newCfg);
        }

        // Parses into the same object already filled from the workspace, so tags absent from the
        // file keep the values from the first parse.
        try{newWorkspaceCfg=LoadConfigurationFromXmlWorkspace(newWorkspaceCfg);cfgOKW=true;}catch (Exception e) { }
      
	return newWorkspaceCfg; 
	}
	
	/**
	 * Creates a MobileFiles per call and returns its result; the callers in this class ignore that
	 * result.
	 */
	public Boolean enureWorkspaceConfiguration(Context context, String fileNameAsset,String appConfigFileName, Boolean setUpXml){
		MobileFiles fileStream = new MobileFiles();
		return fileStream.ensureWorkspaceConfiguration(context, fileNameAsset, appConfigFileName, setUpXml);
	}

	// Event to Timer, IndividualSettings (values), Autoset Profiles (booleans)
    public void TransferEventToConfiguration(MobileConfiguration testConfig, Context mainContext, String triggerName, int timeValue, float gravValue, Boolean IsSetting){
        // Both values equal to -1 mean the event only toggles a detector on or off. Matching is by
        // lowercase substring, so "Motionless" hits "motion" and "TIME" hits "time"; a name
        // containing several keywords switches each matching detector.
        if (timeValue == -1 && gravValue == -1){
        	if (triggerName.toLowerCase().contains("impact")) testConfig.setImpactCheckOn(IsSetting);
        	if (triggerName.toLowerCase().contains("motion")) testConfig.setMotionCheckOn(IsSetting);
        	if (triggerName.toLowerCase().contains("freefall")) testConfig.setFreefallCheckOn(IsSetting);
        	if (triggerName.toLowerCase().contains("angle")) testConfig.setAngleCheckOn(IsSetting);
        	if (triggerName.toLowerCase().contains("time")) testConfig.setTimerAlarmOn(IsSetting);
        	testConfig.SaveSharedPrefs(mainContext);
        } else {
        	// Timer Setting speichern
            if ("Impact".equals(triggerName)) {
            	// Outside the toggle case IsSetting picks which value to store: true stores the
            	// float threshold, false the time.
            	if (IsSetting)
            		testConfig.setImpactGravSet(gravValue);
            	else 
            		testConfig.setImpactTimeSet(timeValue);
            }
            if ("Motionless".equals(triggerName)) {
            	if (IsSetting)
            		testConfig.setMotionGravSet(gravValue);
            	else 
            		testConfig.setMotionTimeSet(timeValue);
            }
            // For Angle the float is stored as the degree setting rather than a gravity value.
            if ("Angle".equals(triggerName)) {
            	if (IsSetting)
            		testConfig.setAngleDegreeSet(gravValue);
            	else 
            		testConfig.setAngleTimeSet(timeValue);
            }
            if ("Freefall".equals(triggerName)) {
            	if (IsSetting)
            		testConfig.setFreefallGravSet(gravValue);
            	else 
            		testConfig.setFreefallTimeSet(timeValue);
            }
            // TIME always stores the duration, whatever IsSetting says, and the names here are
            // compared case-sensitively, unlike the toggle branch.
            if ("TIME".equals(triggerName)) {
            	testConfig.setTimerAlarmDurationSet(timeValue);
            }
            // Only SharedPrefs are written here; the workspace XML keeps its old values until a
            // later workspace save.
            testConfig.SaveSharedPrefs(mainContext);
        }
    }

	/**
	 * Starts from the values LoadSharedPrefs returns, overwrites time, threshold and on-flag for
	 * Impact, Motionless, Angle and Freefall with the "Master" profile from LimitDataStorage, then
	 * stores the result in SharedPrefs and the workspace XML.
	 */
	public void TransferRecorderProfileToConfig(MobileConfiguration testConfigX, Context mainContext){
    	MobileConfiguration testConfig = testConfigX;
    	// start from the values stored in SharedPrefs
    	testConfig = testConfig.LoadSharedPrefs(mainContext);
    	LimitDataStorage ldServer = new LimitDataStorage(mainContext);
    	testConfig.setImpactTimeSet(ldServer.getTValue("Master", "Impact"));
    	testConfig.setImpactGravSet(ldServer.getGValue("Master", "Impact"));
    	testConfig.setImpactCheckOn(ldServer.getIsActivated("Master", "Impact"));
    	testConfig.setMotionTimeSet(ldServer.getTValue("Master", "Motionless"));
    	testConfig.setMotionGravSet(ldServer.getGValue("Master", "Motionless"));
    	testConfig.setMotionCheckOn(ldServer.getIsActivated("Master", "Motionless"));
    	testConfig.setAngleTimeSet(ldServer.getTValue("Master", "Angle"));
    	// The Angle degree setting is taken from the profile's G value, the same slot the other
    	// detectors use for gravity.
    	testConfig.setAngleDegreeSet(ldServer.getGValue("Master", "Angle"));
    	testConfig.setAngleCheckOn(ldServer.getIsActivated("Master", "Angle"));
    	testConfig.setFreefallTimeSet(ldServer.getTValue("Master", "Freefall"));
    	testConfig.setFreefallGravSet(ldServer.getGValue("Master", "Freefall"));
    	testConfig.setFreefallCheckOn(ldServer.getIsActivated("Master", "Freefall"));
    	// SharedPrefs are saved first; SaveConfigurationToWorkspace then writes the same object
    	// into the workspace XML.
    	testConfig.SaveSharedPrefs(mainContext);
    	SaveConfigurationToWorkspace(mainContext, testConfig);
    }
    
	/**
	 * Writes into Master.xml the values of the object that LoadSharedPrefs returns, so the stored
	 * preferences, not only the fields the caller set, decide what lands in the file.
	 */
	public void SaveConfigurationToXml(Context context, MobileConfiguration mobCfg){
    	MobileConfiguration newCfg= mobCfg;
    	newCfg = newCfg.LoadSharedPrefs(context);
    	MobileFiles fileStream = new MobileFiles();
        // Master.xml must already exist and contain a "Konfiguration" element, because the first
        // match is used without a null check.
        Document doc = fileStream.loadXmlToDocument(context, _fileName);
        
        NodeList nl=doc.getElementsByTagName("Konfiguration");
        Node r1=nl.item(0);
        // l1
        for (int i=0; i<r1.getChildNodes().getLength();i++) {
        	// Every node from depth one to seven below "Konfiguration" is offered to
        	// UpdateXMLValues, including text nodes, whose "#text" names match no tag; deeper
        	// nodes are never visited. A node that gets new text content has its children replaced
        	// by that text before the walk descends into it.
        	UpdateXMLValues(newCfg, r1.getChildNodes().item(i));
        	// l2
        	NodeList r2List = r1.getChildNodes().item(i).getChildNodes();
        	for (int i2=0; i2<r2List.getLength();i2++) {
        		UpdateXMLValues(newCfg, r2List.item(i2));
        		//l3
        		NodeList r3List = r2List.item(i2).getChildNodes();        		
        		for (int i3=0; i3<r3List.getLength();i3++) {
            		UpdateXMLValues(newCfg, r3List.item(i3));
            		//l4
            		NodeList r4List = r3List.item(i3).getChildNodes();        		
            		for (int i4=0; i4<r4List.getLength();i4++) {
                		UpdateXMLValues(newCfg, r4List.item(i4));
                		//l5
                		NodeList r5List = r4List.item(i4).getChildNodes();        		
                		for (int i5=0; i5<r5List.getLength();i5++) {
                    		UpdateXMLValues(newCfg, r5List.item(i5));
                    		//l6
                    		NodeList r6List = r5List.item(i5).getChildNodes();        		
                    		for (int i6=0; i6<r6List.getLength();i6++) {
                        		UpdateXMLValues(newCfg, r6List.item(i6));
                        		//l7
                        		NodeList r7List = r6List.item(i6).getChildNodes();        		
                        		for (int i7=0; i7<r7List.getLength();i7++) {
                            		UpdateXMLValues(newCfg, r7List.item(i7));
                        		}
                    		}
                        }
        			}
        		}
        	}
        }
        
        // save new configuration to xml as external memory
        fileStream.saveXMLFromDocument(context, _fileName, doc);
        // The reloaded object is only kept in a local variable.
        newCfg=newCfg.LoadSharedPrefs(context);
	}
	
	/**
	 * Same seven-level walk and the same target file as SaveConfigurationToXml, but it writes the
	 * fields of mobCfg as passed in, without reloading SharedPrefs first.
	 */
	public void SaveExternalConfigurationToXml(Context context, MobileConfiguration mobCfg){
    	MobileConfiguration newCfg= mobCfg;
    	MobileFiles fileStream = new MobileFiles();
        Document doc = fileStream.loadXmlToDocument(context, _fileName);
        
        NodeList nl=doc.getElementsByTagName("Konfiguration");
        Node r1=nl.item(0);
        // l1
        for (int i=0; i<r1.getChildNodes().getLength();i++) {
        	UpdateXMLValues(newCfg, r1.getChildNodes().item(i));
        	// l2
        	NodeList r2List = r1.getChildNodes().item(i).getChildNodes();
        	for (int i2=0; i2<r2List.getLength();i2++) {
        		UpdateXMLValues(newCfg, r2List.item(i2));
        		//l3
        		NodeList r3List = r2List.item(i2).getChildNodes();        		
        		for (int i3=0; i3<r3List.getLength();i3++) {
            		UpdateXMLValues(newCfg, r3List.item(i3));
            		//l4
            		NodeList r4List = r3List.item(i3).getChildNodes();        		
            		for (int i4=0; i4<r4List.getLength();i4++) {
                		UpdateXMLValues(newCfg, r4List.item(i4));
                		//l5
                		NodeList r5List = r4List.item(i4).getChildNodes();        		
                		for (int i5=0; i5<r5List.getLength();i5++) {
                    		UpdateXMLValues(newCfg, r5List.item(i5));
                    		//l6
                    		NodeList r6List = r5List.item(i5).getChildNodes();        		
                    		for (int i6=0; i6<r6List.getLength();i6++) {
                        		UpdateXMLValues(newCfg, r6List.item(i6));
                        		//l7
                        		NodeList r7List = r6List.item(i6).getChildNodes();        		
                        		for (int i7=0; i7<r7List.getLength();i7++) {
                            		UpdateXMLValues(newCfg, r7List.item(i7));
                        		}
                    		}
                        }
        			}
        		}
        	}
        }
        
        // save new configuration to xml as external memory
        fileStream.saveXMLFromDocument(context, _fileName, doc);
        // Calls LoadSharedPrefs after saving; its return value is not used.
        newCfg.LoadSharedPrefs(context);
	}
	
    /**
     * Parses the external copy of the given file into setConfig and returns it, or returns null
     * when the stream or the parser factory cannot be created. Values from the file overwrite the
     * matching fields; fields for absent tags keep their previous values.
     */
    private MobileConfiguration LoadExternalConfigurationFromXml(MobileConfiguration setConfig, String fileName) throws XmlPullParserException{
        MobileFiles _fileStream = new MobileFiles();
        InputStream inputStream;
    	try {
	    	inputStream=_fileStream.readExternalFileStream(_context, fileName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    	XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {			
			e.printStackTrace();
			return null;
		}
		
        XmlPullParser parser =factory.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser detect the encoding from the stream.
        parser.setInput(inputStream, null);
        String firstTag="";
        int eventType=parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT){
          // Any exception other than an IOException from next() ends the loop; the values assigned
          // up to that point are returned. This loader also logs that exception, unlike the
          // workspace, asset and plain loaders.
          try {	
          switch (eventType) {
          //looks for the first tag
          case XmlPullParser.START_TAG:
                  // Remembers the most recent start tag so the next TEXT event can be attributed
                  // to it.
                  firstTag = parser.getName();
                  break;
          case XmlPullParser.TEXT:
        	  //Get the text of the current tag
              if (firstTag!=null && firstTag != "") {
                  // Container tags also get a TEXT event, mostly whitespace, which
                  // AssignConfigValue ignores because their names match no field. Example: in a
                  // SmsOn element holding "yes", the START_TAG stores "SmsOn", the TEXT event
                  // calls setSmsOn(true), and firstTag is cleared so the whitespace after the end
                  // tag is not assigned.
                  setConfig = AssignConfigValue(setConfig,firstTag,parser.getText());
                  firstTag=null;
                  }
                  break;
          }
          try {eventType=parser.next(); }catch (IOException e) {e.printStackTrace();continue;}
          } catch (Exception e) { e.printStackTrace();break;}
        }
        
        // The configuration is returned whether or not closing the stream succeeds.
        try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return setConfig;
		}
		
		return setConfig;
    	
    }
    
	/**
	 * Copies mobCfg into the workspace XML by the same seven-level walk used for Master.xml, then
	 * saves through the workspace variant of MobileFiles. Only tags already present in the
	 * workspace file are updated; nothing is added.
	 */
	public void SaveConfigurationToWorkspace(Context context, MobileConfiguration mobCfg){
    	MobileConfiguration newCfg= mobCfg;
    	MobileFiles fileStream = new MobileFiles();
        // The workspace file must hold a "Konfiguration" element, since its first match is walked
        // without a null check.
        Document doc = fileStream.loadXmlToWorkspaceDocument(context, AppConfigFileName);
        
        NodeList nl=doc.getElementsByTagName("Konfiguration");
        Node r1=nl.item(0);
        // l1
        for (int i=0; i<r1.getChildNodes().getLength();i++) {
        	UpdateXMLValues(newCfg, r1.getChildNodes().item(i));
        	// l2
        	NodeList r2List = r1.getChildNodes().item(i).getChildNodes();
        	for (int i2=0; i2<r2List.getLength();i2++) {
        		UpdateXMLValues(newCfg, r2List.item(i2));
        		//l3
        		NodeList r3List = r2List.item(i2).getChildNodes();        		
        		for (int i3=0; i3<r3List.getLength();i3++) {
            		UpdateXMLValues(newCfg, r3List.item(i3));
            		//l4
            		NodeList r4List = r3List.item(i3).getChildNodes();        		
            		for (int i4=0; i4<r4List.getLength();i4++) {
                		UpdateXMLValues(newCfg, r4List.item(i4));
                		//l5
                		NodeList r5List = r4List.item(i4).getChildNodes();        		
                		for (int i5=0; i5<r5List.getLength();i5++) {
                    		UpdateXMLValues(newCfg, r5List.item(i5));
                    		//l6
                    		NodeList r6List = r5List.item(i5).getChildNodes();        		
                    		for (int i6=0; i6<r6List.getLength();i6++) {
                        		UpdateXMLValues(newCfg, r6List.item(i6));
                        		//l7
                        		NodeList r7List = r6List.item(i6).getChildNodes();        		
                        		for (int i7=0; i7<r7List.getLength();i7++) {
                            		UpdateXMLValues(newCfg, r7List.item(i7));
                        		}
                    		}
                        }
        			}
        		}
        	}
        }
        
        // save new configuration to the workspace xml
        fileStream.saveXMLFromDocumentWorkspace(context, AppConfigFileName, doc);
        // The reloaded object stays local; callers keep the object they passed in.
        newCfg=newCfg.LoadSharedPrefs(context);
	}
	
    /**
     * Parses the workspace XML with the same start-tag/text pairing as the external loader;
     * returns null when the workspace stream cannot be opened, and ends silently on parse errors
     * with the values read so far.
     */
    private MobileConfiguration LoadConfigurationFromXmlWorkspace(MobileConfiguration setConfig) throws XmlPullParserException{
        MobileFiles _fileStream = new MobileFiles();
        InputStream inputStream;
    	try {
	    	inputStream=_fileStream.readWorkspaceStream(_context,AppConfigFileName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;			
		}
    	XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {			
			e.printStackTrace();
			return null;
		}
		
        XmlPullParser parser =factory.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(inputStream, null);
        String firstTag="";
        int eventType=parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT){
          try {	
          switch (eventType) {
          //looks for the first tag
          case XmlPullParser.START_TAG:
                  firstTag = parser.getName();
                  break;
          case XmlPullParser.TEXT:
        	  //Get the text of the current tag
              if (firstTag!=null && firstTag != "") {
                  setConfig = AssignConfigValue(setConfig,firstTag,parser.getText());
                  firstTag=null;
                  }
                  break;
          }
          try {eventType=parser.next(); }catch (IOException e) {e.printStackTrace();continue;}
          } catch (Exception e) {break;}
        }
        
        try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return setConfig;
		}
		
		return setConfig;
    	
    }
    
    /**
     * Parses the configuration bundled in the APK assets, opened by its literal name; null when it
     * cannot be opened, otherwise the filled setConfig.
     */
    private MobileConfiguration LoadConfigurationFromXmlAssets(MobileConfiguration setConfig) throws XmlPullParserException{
        MobileFiles _fileStream = new MobileFiles();
        InputStream inputStream;
        try {
	    	inputStream=_context.getAssets().open("Configuration.xml");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    	XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {			
			e.printStackTrace();
			return null;
		}
		
        XmlPullParser parser =factory.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(inputStream, null);
        String firstTag="";
        int eventType=parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT){
          try {	
          switch (eventType) {
          //looks for the first tag
          case XmlPullParser.START_TAG:
                  firstTag = parser.getName();
                  break;
          case XmlPullParser.TEXT:
        	  //Get the text of the current tag
              if (firstTag!=null && firstTag != "") {
                  setConfig = AssignConfigValue(setConfig,firstTag,parser.getText());
                  firstTag=null;
                  }
                  break;
          }
          try {eventType=parser.next(); }catch (IOException e) {e.printStackTrace();continue;}
          } catch (Exception e) {break;}
        }
        
        try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return setConfig;
		}
		
		return setConfig;
    	
    }

    /**
     * Same parsing as the other loaders, over the stream that MobileFiles.readStream opens for
     * fileName; null when opening fails.
     */
    private MobileConfiguration LoadConfigurationFromXml(MobileConfiguration setConfig, String fileName) throws XmlPullParserException{
        MobileFiles _fileStream = new MobileFiles();
        InputStream inputStream;
        try {
	    	inputStream=_fileStream.readStream(_context, fileName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    	XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {			
			e.printStackTrace();
			return null;
		}
		
        XmlPullParser parser =factory.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(inputStream, null);
        String firstTag="";
        int eventType=parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT){
          try {	
          switch (eventType) {
          //looks for the first tag
          case XmlPullParser.START_TAG:
                  firstTag = parser.getName();
                  break;
          case XmlPullParser.TEXT:
        	  //Get the text of the current tag
              if (firstTag!=null && firstTag != "") {
                  setConfig = AssignConfigValue(setConfig,firstTag,parser.getText());
                  firstTag=null;
                  }
                  break;
          }
          try {eventType=parser.next(); }catch (IOException e) {e.printStackTrace();continue;}
          } catch (Exception e) {break;}
        }
        
        try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return setConfig;
		}
		
		return setConfig;
    	
    }
    
    
    /**
     * Writes booleans as "yes" or "no", the form tryParseBoolean reads back; b must not be null
     * because the comparison unboxes it.
     */
    private String toStr(Boolean b) {
		if (b == true) {
			return "yes";
		}else	
		{
			return "no";			
		}
    }
    
    private String toStr(int i) {
    	return String.valueOf(i);
    }
    
    /**
     * Rounds to two decimals in the default locale, e.g. 9.816f becomes "9.82", or "9,82" where
     * the locale uses a decimal comma; tryParseFloat accepts both because it turns commas into
     * dots.
     */
    private String toStr(float i) {
    	return String.format("%.2f", i);
    }
    
    /**
     * Sets the text of currentNode when its lowercased name matches a known tag, taking the value
     * from the matching getter; the toStr overload is picked by the getter's declared type. All
     * conditions are checked, but the tag names are distinct, so at most one applies per node, and
     * unknown names leave the node untouched.
     */
    private void UpdateXMLValues(MobileConfiguration newCfg, Node currentNode) {
    	if ("sensorhandling".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getSensorHandling()));
    	if ("debugmode".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getDebugMode()));
    	if ("profiltyp".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(newCfg.getProfilTyp());
    	if ("freischaltkey".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(newCfg.getFreischaltKey());
    	// The version written here is what isWorkspaceNull checks after the workspace is read
    	// back.
    	if ("versionnr".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(newCfg.getVersionsNr());
    	if ("updateversionnr".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(newCfg.getUpdateVersionsNr());
    	if ("email".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(newCfg.geteMail());
    	if ("layoutmode".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(newCfg.getLayoutMode());
    	if ("versionupdate".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getVersionUpdate()));
    	if ("sensormode".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(newCfg.getSensorMode());
    	if ("anglethreshold".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getAngleThreshold()));
    	if ("freefallthreshold".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getFrefallThreshold()));
    	if ("impactthreshold".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getImpactThreshold()));
    	if ("motionthreshold".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getMotionThreshold()));
    	if ("sensorabsolutegravityvalue".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getSensorAbsolutGravityValue()));
    	if ("emergencytestmessage".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(newCfg.getEmergencyTestMessage());
    	if ("emergencytesttelnr".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(newCfg.getEmergencyTestTelNr());
    	if ("emergencytestsmsnr".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(newCfg.getEmergencyTestSMSNr());
    	if ("emergencytelnr".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(newCfg.getEmergencyTelNr());
    	if ("emergencysmsnr".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(newCfg.getEmergencySMSNr());
    	if ("emergencytestsendtoserver".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getEmergencyTestSendToServer()));
    	if ("smson".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getSmsOn()));
    	if ("smswaiton".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getSmsWaitOn()));
    	if ("smswaitdurationset".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getSmsWaitDuation()));
    	if ("phoneon".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getPhoneOn()));
    	if ("prealarmon".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getPreAlarmOn()));
    	if ("prealarmdurationset".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getPreAlarmDurationSet()));
    	if ("prealarmdurationbuttonset".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getPreAlarmDurationButtonSet()));
    	if ("prealarmdurationtestset".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getPreAlarmDurationTestSet()));
    	if ("prealarmdurationtestbuttonset".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getPreAlarmDurationTestButtonSet()));
    	if ("prealarmsoundon".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getPreAlarmSoundOn()));
    	if ("prealarmsoundvibrationon".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getPreAlarmSoundVibrationOn()));
    	if ("postalarmon".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getPostAlarmOn()));
    	if ("postalarmdurationset".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getPostAlarmDurationSet()));
    	if ("postalarmsoundon".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getPostAlarmSoundOn()));
    	if ("postalarmsoundvibrationon".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getPostAlarmSoundVibrationOn()));
    	if ("gpscheck".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getGpsCheckOn()));
    	if ("gpssetoneverytime".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getGpsSetOnEveryTime()));
    	if ("gpsintervall".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getGpsIntervall()));
    	if ("gpsmintime".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getGpsMinTime()));
    	if ("gsmsignaltimelost".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getGsmSignalTimeMin()));
    	if ("gsmsignalstrengthpercentmin".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getGsmSignalStrengthPercent()));
    	if ("gsmcheckon".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getGsmCheckOn()));
    	if ("wifissid1".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(newCfg.getWiFiSSID1());
    	if ("wificheck".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getWiFiCheckOn()));
    	if ("wifisetoneverytime".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getWiFiSetOnEveryTime()));
    	if ("wifipriortogps".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getWiFiPriorTogps()));
    	if ("wifisetoffwhennomove".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getWiFiSetOffWhenNoMove()));
    	if ("wificheckinterval".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getWiFiCheckInterval()));
    	if ("wifimaxsearchtime".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getWiFiMaxSearchTime()));
    	if ("wifiaccuracy".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getWiFiAccuracy()));
    	if ("impactcheckon".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getImpactCheckOn()));
    	if ("impactgravset".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getImpactGravSet()));
    	if ("impacttimeset".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getImpactTimeSet()));
    	if ("freefallcheckon".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getFreefallCheckOn()));
    	if ("freefallgravset".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getFreefallGravSet()));
    	if ("freefalltimeset".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getFreefallTimeSet()));
    	if ("motioncheckon".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getMotionCheckOn()));
    	if ("motiongravset".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getMotionGravSet()));
    	if ("motiontimeset".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getMotionTimeSet()));
    	if ("motionresetmode".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(newCfg.getMotionResetMode());
    	if ("motionresetthreshold".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getMotionResetThreshold()));
    	if ("motionresetvibrationdelayed".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getMotionResetVibrationDelayed()));
    	if ("motionresetvibrationangle".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getMotionResetVibrationAngle()));
    	if ("motionresetvibrationangletime".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getMotionResetVibrationAngleTime()));
    	if ("anglecheckon".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getAngleCheckOn()));
    	if ("angledegreeset".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getAngleDegreeSet()));
    	if ("angletimeset".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getAngleTimeSet()));
    	if ("timeralarmon".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getTimerAlarmOn()));
       	if ("timeralarmdurationset".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getTimerAlarmDurationSet()));
    	if ("tragrichtungvertikal".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getTragRichtungVertikal()));
    	if ("expertmode".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getExpertMode()));
    	if ("tabemergencyvisible".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.gettTabEmergencyVisible()));
    	if ("tabrecordingvisible".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getTabRecordingVisible()));
    	if ("tabtestvisible".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getTabTestVisible()));
    	if ("tabinfovisible".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getTabInfoVisible()));
    	if ("tabsettingsvisible".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getTabSettingsVisible()));
    	if ("notruftasteanzeigen".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getNotrufTasteAnzeigen()));
    	if ("testnotruftasteanzeigen".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getTestNotrufTasteAnzeigen()));
    	if ("isscreencheckon".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getIsScreenCheck()));
    	if ("blecheckon".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getBleCheckOn()));
    	if ("blecheckinterval".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getBleCheckInterval()));
    	if ("startupmodeon".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getStartupModeOn()));
    	if ("blesilentalarmon".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getBleSilentAlarmOn()));
    	if ("trackingmilliseconds".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getTrackingMilliseconds()));
    	if ("trackingmeters".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(toStr(newCfg.getTrackingMetersDiff()));
    	// Written unchanged; AssignConfigValue trims it when it is read back.
    	if ("emergencyip".equals(currentNode.getNodeName().toLowerCase())) currentNode.setTextContent(newCfg.getEmergencyIP());
    }

    /**
     * Matches the tag name case-insensitively and stores the converted text in setConfig,
     * returning the same object. Unknown names such as container tags change nothing. Integer
     * fields fall back to 0 on unparsable text, floats to 0 and flags to false, so bad text
     * overwrites the previous value rather than keeping it.
     */
    private MobileConfiguration AssignConfigValue(MobileConfiguration setConfig, String fieldType, String valueAssigned) {
    	if (fieldType.toLowerCase().equals("sensorhandling")) setConfig.setSensorHandling(tryParse(valueAssigned));
    	if (fieldType.toLowerCase().equals("debugmode")) setConfig.setDebugMode(tryParse(valueAssigned));
    	if (fieldType.toLowerCase().equals("profiltyp")) setConfig.setProfilTyp(valueAssigned);
    	if (fieldType.toLowerCase().equals("versionnr")) setConfig.setVersionsNr(valueAssigned);
    	if (fieldType.toLowerCase().equals("updateversionnr")) setConfig.setUpdateVersionsNr(valueAssigned);
    	if (fieldType.toLowerCase().equals("freischaltkey")) setConfig.setFreischaltKey(valueAssigned);
    	if (fieldType.toLowerCase().equals("email")) setConfig.seteMail(valueAssigned);
    	if (fieldType.toLowerCase().equals("layoutmode")) setConfig.setLayoutMode(valueAssigned);
    	if (fieldType.toLowerCase().equals("versionupdate")) setConfig.setVersionUpdate(tryParse(valueAssigned));
    	if (fieldType.toLowerCase().equals("sensormode")) setConfig.setSensorMode(valueAssigned);
    	if (fieldType.toLowerCase().equals("impactthreshold")) setConfig.setImpactThreshold(tryParseFloat(valueAssigned));
    	if (fieldType.toLowerCase().equals("anglethreshold")) setConfig.setAngleThreshold(tryParseFloat(valueAssigned));
    	if (fieldType.toLowerCase().equals("freefallthreshold")) setConfig.setFrefallThreshold(tryParseFloat(valueAssigned));
    	if (fieldType.toLowerCase().equals("motionthreshold")) setConfig.setMotionThreshold(tryParseFloat(valueAssigned));
    	if (fieldType.toLowerCase().equals("sensorabsolutegravityvalue")) setConfig.setSensorAbsolutGravityValue(tryParseFloat(valueAssigned));
    	if (fieldType.toLowerCase().equals("batterycheckon")) setConfig.setBatteryCheckOn(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("emergencytestmessage")) setConfig.setEmergencyTestMessage(valueAssigned);
    	if (fieldType.toLowerCase().equals("emergencytesttelnr")) setConfig.setEmergencyTestTelNr(valueAssigned);
    	if (fieldType.toLowerCase().equals("emergencytestsmsnr")) setConfig.setEmergencyTestSMSNr(valueAssigned);
    	if (fieldType.toLowerCase().equals("emergencytelnr")) setConfig.setEmergencyTelNr(valueAssigned);
    	if (fieldType.toLowerCase().equals("emergencysmsnr")) setConfig.setEmergencySMSNr(valueAssigned);
    	if (fieldType.toLowerCase().equals("emergencytestsendtoserver")) setConfig.setEmergencyTestSendToServer(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("smson")) setConfig.setSmsOn(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("smswaiton")) setConfig.setSmsWaitOn(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("smswaitdurationset")) setConfig.setSmsWaitDuation(tryParse(valueAssigned));
    	if (fieldType.toLowerCase().equals("phoneon")) setConfig.setPhoneOn(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("prealarmon")) setConfig.setPreAlarmOn(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("prealarmdurationset")) setConfig.setPreAlarmDurationSet(tryParse(valueAssigned));
    	if (fieldType.toLowerCase().equals("prealarmdurationbuttonset")) setConfig.setPreAlarmDurationButtonSet(tryParse(valueAssigned));
    	if (fieldType.toLowerCase().equals("prealarmdurationtestset")) setConfig.setPreAlarmDurationTestSet(tryParse(valueAssigned));
    	if (fieldType.toLowerCase().equals("prealarmdurationtestbuttonset")) setConfig.setPreAlarmDurationTestButtonSet(tryParse(valueAssigned));
    	if (fieldType.toLowerCase().equals("prealarmsoundon")) setConfig.setPreAlarmSoundOn(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("prealarmsoundvibrationon")) setConfig.setPreAlarmSoundVibrationOn(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("postalarmon")) setConfig.setPostAlarmOn(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("postalarmdurationset")) setConfig.setPostAlarmDurationSet(tryParse(valueAssigned));
    	if (fieldType.toLowerCase().equals("postalarmsoundon")) setConfig.setPostAlarmSoundOn(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("postalarmsoundvibrationon")) setConfig.setPostAlarmSoundVibrationOn(tryParseBoolean(valueAssigned));

    	if (fieldType.toLowerCase().equals("gsmcheckon")) setConfig.setGsmCheckOn(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("gsmsignaltimelost")) setConfig.setGsmSignalTimeMin(tryParse(valueAssigned));
    	if (fieldType.toLowerCase().equals("gsmsignalstrengthpercentmin")) setConfig.setGsmSignalStrengthPercent(tryParse(valueAssigned));

    	if (fieldType.toLowerCase().equals("gpscheck")) setConfig.setGpsCheckOn(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("gpssetoneverytime")) setConfig.setGpsSetOnEveryTime(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("gpsintervall")) setConfig.setGpsIntervall(tryParse(valueAssigned));
    	if (fieldType.toLowerCase().equals("gpsmintime")) setConfig.setGpsMinTime(tryParse(valueAssigned));

    	if (fieldType.toLowerCase().equals("wifissid1")) setConfig.setWiFiSSID1(valueAssigned);
    	if (fieldType.toLowerCase().equals("wificheck")) setConfig.setWiFiCheckOn(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("wifisetoneverytime")) setConfig.setWiFiSetOnEveryTime(tryParseBoolean(valueAssigned));
    	// Parsed as an integer, so a flag-style value such as "yes" becomes 0 here.
    	if (fieldType.toLowerCase().equals("wifipriortogps")) setConfig.setWiFiPriorTogps(tryParse(valueAssigned));
    	if (fieldType.toLowerCase().equals("wifisetoffwhennomove")) setConfig.setWiFiSetOffWhenNoMove(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("wificheckinterval")) setConfig.setWiFiCheckInterval(tryParse(valueAssigned));
    	if (fieldType.toLowerCase().equals("wifimaxsearchtime")) setConfig.setWiFiMaxSearchTime(tryParse(valueAssigned));
    	if (fieldType.toLowerCase().equals("wifiaccuracy")) setConfig.setWiFiAccuracy(tryParse(valueAssigned));

    	if (fieldType.toLowerCase().equals("impactcheckon")) setConfig.setImpactCheckOn(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("impactgravset")) setConfig.setImpactGravSet(tryParseFloat(valueAssigned));
    	if (fieldType.toLowerCase().equals("impacttimeset")) setConfig.setImpactTimeSet(tryParse(valueAssigned));

    	if (fieldType.toLowerCase().equals("freefallcheckon")) setConfig.setFreefallCheckOn(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("freefallgravset")) setConfig.setFreefallGravSet(tryParseFloat(valueAssigned));
    	if (fieldType.toLowerCase().equals("freefalltimeset")) setConfig.setFreefallTimeSet(tryParse(valueAssigned));

    	if (fieldType.toLowerCase().equals("motioncheckon")) setConfig.setMotionCheckOn(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("motiongravset")) setConfig.setMotionGravSet(tryParseFloat(valueAssigned));
    	if (fieldType.toLowerCase().equals("motiontimeset")) setConfig.setMotionTimeSet(tryParse(valueAssigned));

    	if (fieldType.toLowerCase().equals("motionresetmode")) setConfig.setMotionResetMode(valueAssigned);
    	if (fieldType.toLowerCase().equals("motionresetthreshold")) setConfig.setMotionResetThreshold(tryParseFloat(valueAssigned));
    	if (fieldType.toLowerCase().equals("motionresetvibrationdelayed")) setConfig.setMotionResetVibrationDelayed(tryParse(valueAssigned));
    	if (fieldType.toLowerCase().equals("motionresetvibrationangle")) setConfig.setMotionResetVibrationAngle(tryParseFloat(valueAssigned));
    	if (fieldType.toLowerCase().equals("motionresetvibrationangletime")) setConfig.setMotionResetVibrationAngleTime(tryParse(valueAssigned));
    	
    	if (fieldType.toLowerCase().equals("anglecheckon")) setConfig.setAngleCheckOn(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("angledegreeset")) setConfig.setAngleDegreeSet(tryParseFloat(valueAssigned));
    	if (fieldType.toLowerCase().equals("angletimeset")) setConfig.setAngleTimeSet(tryParse(valueAssigned));

    	if (fieldType.toLowerCase().equals("timeralarmon")) setConfig.setTimerAlarmOn(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("timeralarmdurationset")) setConfig.setTimerAlarmDurationSet(tryParse(valueAssigned));
    	
    	if (fieldType.toLowerCase().equals("tragrichtungvertikal")) setConfig.setTragRichtungVertikal(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("expertmode")) setConfig.setExpertMode(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("tabemergencyvisible")) setConfig.settTabEmergencyVisible(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("tabrecordingvisible")) setConfig.setTabRecordingVisible(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("tabtestvisible")) setConfig.setTabTestVisible(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("tabinfovisible")) setConfig.setTabInfoVisible(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("tabsettingsvisible")) setConfig.setTabSettingsVisible(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("notruftasteanzeigen")) setConfig.setNotrufTasteAnzeigen(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("testnotruftasteanzeigen")) setConfig.setTestNotrufTasteAnzeigen(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("isscreencheckon")) setConfig.setIsScreenCheck(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("blecheckon")) setConfig.setBleCheckOn(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("blecheckinterval")) setConfig.setBleCheckInterval(tryParse(valueAssigned));
    	if (fieldType.toLowerCase().equals("startupmodeon")) setConfig.setStartupModeOn(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("blesilentalarmon")) setConfig.setBleSilentAlarmOn(tryParseBoolean(valueAssigned));
    	if (fieldType.toLowerCase().equals("trackingmilliseconds")) setConfig.setTrackingMilliseconds(tryParse(valueAssigned));
    	if (fieldType.toLowerCase().equals("trackingmeters")) setConfig.setTrackingMetersDiff(tryParse(valueAssigned));
    	// Only the emergency IP is trimmed; other strings keep surrounding whitespace, e.g. "
    	// 0791234567 " is stored with its spaces.
    	if (fieldType.toLowerCase().equals("emergencyip")) setConfig.setEmergencyIP(valueAssigned.trim());
    	
    	return setConfig;
    }
		   
	
	/**
	 * Integer parsing with a fallback of 0: "12" gives 12, while "12.5", "", " 12" and null all
	 * throw NumberFormatException and give 0.
	 */
	public static Integer tryParse(String text) {
	  try {
	    return new Integer(text);
	  } catch (NumberFormatException e) {
	    return 0;
	  }
	}
	
	/**
	 * Accepts a decimal comma: "1,50" becomes "1.50" and then 1.5; unparsable text gives 0, and
	 * surrounding whitespace is ignored by Float.parseFloat. text must not be null, because
	 * replace runs before the try can catch a NumberFormatException.
	 */
	public static float tryParseFloat(String text) {
		  try {
		    return Float.parseFloat(text.replace(",","."));
		  } catch (NumberFormatException e) {
		    return 0;
		  }
		}
	
	/**
	 * Only "yes" and "on" in any letter case give true; "true", "1" or "yes " with a trailing
	 * space give false, and a null text raises an exception that is caught and also gives false.
	 */
	public static Boolean tryParseBoolean(String text) {
		  try {
			if (text.toLowerCase().equals("yes")) return true;
			if (text.toLowerCase().equals("on")) return true;
			return false;
		  } catch (Exception e) {
		    return false;
		  }
	}
	
}
