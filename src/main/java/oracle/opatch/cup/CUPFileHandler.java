/*
 * Keeps, per patch, the files that OUI added, deleted or modified, for conflict checks, and stores
 * them in a files_changed_by_OUI.xml under each patch's location in the home. Two static maps
 * keyed by patch ID and unique ID are shared by all instances. The first constructor fills the
 * file map from the XML of every installed patch, addConflictCheckFiles adds entries for the patch
 * being applied, and save writes that patch's component list back to XML. clear drops both maps so
 * that the next instance loads them again.
 */
package oracle.opatch.cup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.install.FileState;
import oracle.glcm.opatch.common.api.install.InventoryComponentInfo;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.PrereqSession;
import oracle.opatch.cup.jaxb.ComponentInfo;
import oracle.opatch.cup.jaxb.FileInfo;
import oracle.opatch.cup.jaxb.PatchComponentInfoCUP;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;

public class CUPFileHandler{

    /**
     * Patch key to files for conflict checks; null means not yet loaded, which is what the
     * constructor tests. The component map holds the XML-ready component list for each key.
     */
    private static Map<String, List<File>> affectedConflictFilesMap = null;
    private static Map<String, List<ComponentInfo>> cupPatchComponentInfoMap = null;
    /**
     * Last XML object read or written by this instance.
     */
    private PatchComponentInfoCUP cupXmlObj;

    /**
     * The first instance loads from the installed patches' XML files. If loading fails, the error
     * is logged and thrown, and the maps are cleared. After clear(), the next constructor reloads.
     */
    public CUPFileHandler() {
        if(affectedConflictFilesMap ==null)
        {
            try {
                load();
            } catch (Exception e) {
                OLogger.error("CUP Loading xml Error:" + e.getMessage());
                clear();
                throw new RuntimeException("CUP Loading xml Error:" + e.getMessage(), e);
            }
        }

    }

    /**
     * Returns the stored list itself, or a fresh empty list when the patch has no entry.
     */
    public List<File> getAffectFilesForConflictCheck(OneOffEntry oneoff) {
        String key = buildKey(oneoff.getPatchID(), oneoff.getID());
        if(affectedConflictFilesMap.containsKey(key))
            return affectedConflictFilesMap.get(key);
        else
            return new ArrayList<File>();
    }

    /**
     * The key is patch ID, underscore, unique ID, for example "123" and "456" give "123_456";
     * loading and adding must both use it for entries to match.
     */
    private String buildKey(String patchID, String UPI)
    {
        return patchID + "_" + UPI;
    }

    //internal API
    protected void addConflictCheckFiles(Patch patch, List<File> files)
    {
        String key  = buildKey(patch.getPatchId(), patch.getPatchUpi());
        // An existing list is extended, so files from the loaded XML and from the current apply
        // accumulate, duplicates included; a key mapped to null is left as it is. A new key stores
        // the given list object.
        if(affectedConflictFilesMap.containsKey(key))
        {
            List<File> fileList = affectedConflictFilesMap.get(key);
            if(fileList !=null)
            {
                fileList.addAll(files);
            }
        }
        else
        {
            affectedConflictFilesMap.put(key, files);
        }
    }

    protected void addComponentInfoMap(Patch patch, List<ComponentInfo> compInfoList)
    {
        String key  = buildKey(patch.getPatchId(), patch.getPatchUpi());
        //always override this each time.
        cupPatchComponentInfoMap.put(key, compInfoList);
    }

    /**
     * For each added or removed component, its affected files go into the conflict map and a JAXB
     * ComponentInfo describing it is collected; components with other actions are skipped.
     */
    public void addConflictCheckFiles(Patch patch, Set<InventoryComponentInfo> compsInfoInInventoryApply)
    {
       List<ComponentInfo> compInfoList = new ArrayList<ComponentInfo>();
        for(InventoryComponentInfo newInvComponentInfo:compsInfoInInventoryApply)
        {
            InventoryComponentInfo.Action type = newInvComponentInfo.getAction();

            if(type.isAdd() || type.isRemove()) {
                Map<FileState, List<File>> map = newInvComponentInfo.getAffectedFiles();
                addConflictCheckFiles(patch, getAffectedFilesForConflictCheck(map));

                //create xml object.
                ComponentInfo componentInfo = buildComponentInfo(newInvComponentInfo.getName(), newInvComponentInfo.getVersion(), type.name(), map);

                // Skips a component that equals, by ComponentInfo.equals, one already collected.
                if (! compInfoList.contains(componentInfo))
                    compInfoList.add(componentInfo);
            }

        }

        // Stored even when empty, replacing any earlier list for the patch; save writes it only if
        // the conflict map holds the key.
        addComponentInfoMap(patch, compInfoList);
    }

    /**
     * The component status is the action's enum name, and each file becomes one FileInfo whose
     * status is its FileState text; for example, two ADDED files and one DELETED file give three
     * entries.
     */
    private ComponentInfo buildComponentInfo(String compName, String version, String status, Map<FileState, List<File>> filesMap){

        ComponentInfo compInfo = new  ComponentInfo();
        compInfo.setName(compName);
        compInfo.setVersion(version);
        compInfo.setStatus(status);

        List<FileInfo> fileInfoList = new ArrayList<FileInfo>();

        for(Map.Entry<FileState, List<File>> entry: filesMap.entrySet())
        {
            for(int i = 0; i< entry.getValue().size(); i++)
            {
                //create fileInfo Object
                FileInfo fileInfo = buildFileInfo(entry.getKey().toString(), entry.getValue().get(i));
                fileInfoList.add(fileInfo);
            }
        }

        if(fileInfoList.size() > 0)
            compInfo.getFile().addAll(fileInfoList);

        return compInfo;
    }

    private FileInfo buildFileInfo(String status, File file)
    {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setStatus(status);
        fileInfo.setName(file.getName());
        // Name holds only the last path element, while fileLoc holds the full path as given.
        fileInfo.setFileLoc(file.toString());
        return fileInfo;
    }

    /**
     * Only ADDED, DELETED and MODIFIED files count, gathered in that order; other states are
     * ignored and a null map gives an empty list.
     */
    private List<File> getAffectedFilesForConflictCheck(Map<FileState, List<File>> map)
    {
        List<File> afftedFilesForConflictCheck = new ArrayList<File>();

        if(map == null) return afftedFilesForConflictCheck;

        if(map.containsKey(FileState.ADDED)){
            afftedFilesForConflictCheck.addAll(map.get(FileState.ADDED));
        }

        if(map.containsKey(FileState.DELETED)){
            afftedFilesForConflictCheck.addAll(map.get(FileState.DELETED));
        }

        if(map.containsKey(FileState.MODIFIED)){
            afftedFilesForConflictCheck.addAll(map.get(FileState.MODIFIED));
        }

        return afftedFilesForConflictCheck;
    }

    private void loadFromXML(String oracleHomePath, OneOffEntry oneoff)throws CUPXmlException, Exception{

        // A missing XML file is not an error; that patch simply gets no entry.
        String ouiXMLpath = getfilesChangeXMLPath(oracleHomePath, oneoff.getPatchObject());

        File filesOUIXML = new File(ouiXMLpath);

        if(filesOUIXML.exists()){
            cupXmlObj = CUPxmlJaxbBinder.getInstance().loadFromXML(filesOUIXML);

            // The key comes from the IDs stored inside the XML, not from the one-off entry being
            // read.
            String key = buildKey(cupXmlObj.getPatchID(), cupXmlObj.getUPI());
            affectedConflictFilesMap.put(key, getAffectedConflictFiles(cupXmlObj));
        }
    }

    /**
     * Applies on loaded data the same filter as getAffectedFilesForConflictCheck, matching
     * statuses by their text.
     */
    private List<File> getAffectedConflictFiles(PatchComponentInfoCUP cupXMLObject)
    {
        List<File> files = new ArrayList<File>();
        for(int i = 0; i < cupXMLObject.getComponent().size(); i++)
        {
            List<FileInfo> affectedFileList = cupXMLObject.getComponent().get(i).getFile();

            for(int j = 0; j< affectedFileList.size(); j++){

                FileInfo affectedFileInfo = affectedFileList.get(j);
                String fileLoc = affectedFileInfo.getFileLoc();

                if("ADDED".equals(affectedFileInfo.getStatus())
                        || "DELETED".equals(affectedFileInfo.getStatus())
                        || "MODIFIED".equals(affectedFileInfo.getStatus()) )
                    files.add(new File(fileLoc));
            }
        }

        return files;
    }

    /**
     * load data from PatchHome/etc/config files_changed_by_OUI.xml
     * @throws Exception
     */
    public void load() throws Exception {

        // Both maps are replaced first, so a reload drops anything added since the last load.
        affectedConflictFilesMap = new HashMap<String, List<File>>();
        cupPatchComponentInfoMap = new HashMap<String, List<ComponentInfo>>();

        String oracleHome = OPatchEnv.getOracleHome();

        IIPMReadServices readServices = null;

        // Any failure to open the home's read services becomes a RuntimeException carrying only
        // the message.
        try {
            readServices =PrereqSession.getReadServices(oracleHome);
        } catch (Throwable e) {
            throw new RuntimeException(e.getMessage());
        }

        OneOffEntry[] installedPatches = readServices.getInstalledPatches();

        for(OneOffEntry oneoff : installedPatches)
        {
            try {
                loadFromXML(oracleHome, oneoff);
            } catch (CUPXmlException e) {
                // XML errors are rethrown with a prefix, which stops the load at the first bad
                // file; the constructor then clears the maps.
                throw new CUPXmlException("Loading from Poh's xml" + e.getMessage());
            }
        }
    }

    public void save(String oracleHomePath, PatchObject patchObject)throws CUPXmlException
    {

        String patchID = patchObject.getPatchID();
        String upi = patchObject.getPatchUniqID();

        String key = buildKey(patchID, upi);

        // Writes only for a patch that has conflict-file entries; its components come from the
        // list recorded by addConflictCheckFiles under the same key.
        if (affectedConflictFilesMap.containsKey(key)) {

            OLogger.debug("Start Saving files_change_by_oui XML.");

            cupXmlObj = new PatchComponentInfoCUP();
            cupXmlObj.setPatchID(patchID);
            cupXmlObj.setUPI(upi);

            cupXmlObj.getComponent().addAll(cupPatchComponentInfoMap.get(key));

            try {
                File xmlFile = new File(getfilesChangeXMLPath(oracleHomePath, patchObject));

                CUPxmlJaxbBinder.getInstance().saveToXML(cupXmlObj, xmlFile);

            } catch (CUPXmlException e) {
                // Every failure while writing surfaces as a CUPXmlException with the same prefix.
                throw new CUPXmlException("Can not save files_change_by_oui XML. " + e.getMessage());
            } catch (Exception e) {
                throw new CUPXmlException("Can not save files_change_by_oui XML. " + e.getMessage());
            }
        }
    }

    private String getfilesChangeXMLPath(String oracleHomePath, PatchObject patchObject)
    {
        // The path is the patch's filemap location followed by etc, config and
        // files_changed_by_OUI.xml, joined with the platform separator.
        String ohPatchLocToSave = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, patchObject.getTripletPatchID());

        StringBuffer ohfilesChangeOUI = new StringBuffer(ohPatchLocToSave);
        ohfilesChangeOUI.append(File.separator);
        ohfilesChangeOUI.append("etc");
        ohfilesChangeOUI.append(File.separator);
        ohfilesChangeOUI.append("config");
        ohfilesChangeOUI.append(File.separator);
        ohfilesChangeOUI.append("files_changed_by_OUI.xml");

        return ohfilesChangeOUI.toString();
    }


    public static void clear() {
        affectedConflictFilesMap = null;
        cupPatchComponentInfoMap = null;
    }

}
