/*
 * Declares one accessor whose return type is a ClassCollection list.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ClassCollection;

import java.util.List;

public class GarverenCCExplorerModel {


    public List<ClassCollection> getClassCollections() {
        return null;
    }

}
