package COM.garveren.WEBSERVICE;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionParse;
import java.io.File;
import java.io.IOException;
import java.io.Reader;

final class WebService {

    protected static StatCollector statCollector;

    private static ObjectManager objMan;

    public static final class WebError extends Exception {
	public WebError(String s) {
	    super(s);
	}
    }

    protected static boolean enableRPC = false;

    /*  ///////////////////////////////////////////////////////

	 Refetch          

	 ////////////////////////////////////////////////////// */

    private static final void performRefetch(Reader r, StringBuilder result,
				     StringBuilderReader sb) 
	throws WebError, IOException {

	int n;
	if (ParseHelper.readAndDecodeChar(r) != ' ')
	    throw new WebError("refetch error: parsing GET list1 expected ' '");
	n = NumberParser.parseIntegerPrimitive(r);
	for (int i=0; i < n; i++) {
	    if (ParseHelper.readAndDecodeChar(r) != ' ')
		throw new WebError("refetch error: parsing GET list2 expected ' '");
	    int rawLen = NumberParser.parseIntegerPrimitive(r);
	    if (ParseHelper.readAndDecodeChar(r) != ' ')
		throw new WebError("refetch error: parsing GET list3 expected ' '");
	    result.append(' ');
	    int sbFrom = result.length();
	    if (ParseHelper.parseAndDecodeCharStringRawLength(r, rawLen, result)) {
		sb.reOpen(result, sbFrom, result.length());
		Message m =
		    GarverenWebHandler.processGarverenRequest('G',sb,sb);
		m.serveResponse(result.append(' '));
	    } else {
		throw new WebError("postAndPrefetch error: parsing GET command failed");
	    }
	}
    }


    /*  ///////////////////////////////////////////////////////

	 Prefetch 

	 ////////////////////////////////////////////////////// */


    private static final boolean isLimid(COM.garveren.HAPI.NetworkModel m) throws ExceptionGarveren {
	for (Object o : m.getNodes()) {
	    COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
	    COM.garveren.HAPI.NetworkModel.Kind kind = n.getKind();
	    if (kind == COM.garveren.HAPI.NetworkModel.H_KIND_CONTINUOUS) {
		return false;
	    } else {
		COM.garveren.HAPI.NetworkModel.Category category = n.getCategory();
		if ( category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_DECISION ||
		     category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_UTILITY)
		    return true;
	    }
	}
	return false;
    }

    private static final void prefetch(ObjectManager.Proxy proxy,
				       StringBuilder result, StringBuilderReader sb,
				       String command) {
	sb.reOpen(result,
		  result.append(' ').length(),
		  result.append(proxy.strUrl).append(command).length());

	Message m = GarverenWebHandler.processGarverenRequest('G', sb, sb);
	m.serveResponse(result.append(' '));

    }

    private static final void prefetch(ObjectManager.Proxy proxy,
				       StringBuilder result, StringBuilderReader sb,
				       String command, String arg) {


	CharSequence encodedArg = StringEncoder.encodeURIComponent(arg);

	sb.reOpen(result,
		  result.append(' ').length(),
		  result.append(proxy.strUrl).append(command)
		  .append("?=").append(encodedArg).length());

	Message m = GarverenWebHandler.processGarverenRequest('G', sb, sb);
	m.serveResponse(result.append(' '));

    }

    private static final void prefetch(ObjectManager.Proxy proxy,
				       StringBuilder result, StringBuilderReader sb,
				       String command, int arg) {

	sb.reOpen(result,
		  result.append(' ').length(),
		  result.append(proxy.strUrl).append(command)
		  .append("?=").append(Integer.toString(arg)).length());

	Message m = GarverenWebHandler.processGarverenRequest('G', sb, sb);
	m.serveResponse(result.append(' '));
    }


    private static final void prefetchC(ObjectManager.Proxy proxy,
					StringBuilder result,
					String command,
					String value) {
        result.append(' ').append(proxy.strUrl).append(command)
		  .append(" 200 ").append(Integer.toString(value.length()))
		  .append(' ').append(value);
    }


    /*  ///////////////////////////////////////////////////////

	 Prefetching of various types

	 ////////////////////////////////////////////////////// */



    private static final void prefetchNode(ObjectManager.Proxy p,
					   StringBuilder result, StringBuilderReader sb)
	throws WebError, IOException, ExceptionGarveren {

 	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) p.object();

	COM.garveren.HAPI.NetworkModel.Kind kind = n.getKind();
	Rest.NetworkModel.SubType subType = GarverenType.getSubType(n);
	COM.garveren.HAPI.NetworkModel.Category category = n.getCategory();
	n.getHome();

	boolean domainNode = (n.getHomeDomain() != null);

	boolean classNode = (domainNode == false);
	
	boolean evidenceNode =
	    (kind == COM.garveren.HAPI.NetworkModel.H_KIND_DISCRETE ||
	     kind == COM.garveren.HAPI.NetworkModel.H_KIND_CONTINUOUS);

	boolean tableNode = (kind == COM.garveren.HAPI.NetworkModel.H_KIND_DISCRETE ||
			     category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_UTILITY);

	
	prefetch(p, result, sb, "/getName"); 
	prefetch(p, result, sb, "/getKind");
	prefetch(p, result, sb, "/getSubtype");
	prefetch(p, result, sb, "/getCategory");
	prefetch(p, result, sb, "/getLabel");
	prefetch(p, result, sb, "/getHomeDomain"); 
	prefetch(p, result, sb, "/getHomeClass");
	prefetch(p, result, sb, "/getHome");
	prefetch(p, result, sb, "/getPositionX"); 
	prefetch(p, result, sb, "/getPositionY");
	if (n.getModel() != null)
	    prefetch(p, result, sb, "/getModel");

	if (kind == COM.garveren.HAPI.NetworkModel.H_KIND_DISCRETE) {
	    DiscreteNode dn = (DiscreteNode) n;
	    Object o = getNumberOfStates(dn);
	    int numStates = ((Number) o).intValue();
	    prefetch(p, result, sb, "/getNumberOfStates"); 
	    for (int i=0; i < numStates; i++) {
		prefetch(p, result, sb, "/getStateLabel", i); 
		prefetch(p, result, sb, "/getBelief", i);
		prefetch(p, result, sb, "/getExpectedUtility", i);
		String stateLabel = getStateLabelPrimitive(dn, i);
		if (stateLabel.length() != 0)
		    prefetch(p, result, sb, "/getStateIndexFromLabel", stateLabel);

		if (category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_CHANCE)
		    prefetch(p, result, sb, "/getEnteredFinding", i);
	    }
	    if (subType == Rest.NetworkModel.H_SUBTYPE_NUMBER ||
		subType == Rest.NetworkModel.H_SUBTYPE_INTERVAL) {
		for (int i=0; i < numStates; i++) {
		    prefetch(p, result, sb, "/getStateValue", i); 
		}
		// interval nodes have one more boundary value than states
		if (subType == Rest.NetworkModel.H_SUBTYPE_INTERVAL) 
		    prefetch(p, result, sb, "/getStateValue", numStates); 
	    }
	    prefetch(p, result, sb, "/getSelectedState");
	} else if (kind == COM.garveren.HAPI.NetworkModel.H_KIND_CONTINUOUS) {
	    prefetch(p, result, sb, "/getEnteredValue"); 
	    prefetch(p, result, sb, "/getMean"); 
	    prefetch(p, result, sb, "/getVariance");	
	} else if (kind == COM.garveren.HAPI.NetworkModel.H_KIND_OTHER) {
	    if (category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_UTILITY) {
		prefetch(p, result, sb, "/getExpectedUtility?=-1"); 
	    } else if (category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_FUNCTION) {
		prefetch(p, result, sb, "/getValue");
	    }
	}
       
	if (classNode) {
	    if (kind == COM.garveren.HAPI.NetworkModel.H_KIND_DISCRETE) {
		if (n.getInstance() != null)
		    prefetch(p, result, sb, "/getInstance"); 
		if (n.getMaster() != null)
		    prefetch(p, result, sb, "/getMaster"); 
		if (n.getTemporalClone() != null)
		    prefetch(p, result, sb, "/getTemporalClone"); 
		if (n.getTemporalMaster() != null)
		    prefetch(p, result, sb, "/getTemporalMaster");
	    }
	}
	    
	if (domainNode) {
	    prefetch(p, result, sb, "/getSource");
	}

	if (evidenceNode) {
	    prefetch(p, result, sb, "/evidenceIsEntered"); 
	    prefetch(p, result, sb, "/evidenceIsPropagated");
	}

	if (tableNode) {
	    prefetch(p, result, sb, "/getTable");	
	    COM.garveren.HAPI.Table t = n.getTable();
	    ObjectManager.Proxy tp = objMan.getProxyFromObject(t, p);
	    prefetch(tp, result, sb, "/getNodes");
	    prefetch(tp, result, sb, "/getSize");
	}
    }

    private static final void prefetchDomain(ObjectManager.Proxy p,
					     StringBuilder result, StringBuilderReader sb)
    throws WebError, IOException, ExceptionGarveren {
	COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();

	for (Object o : domain.getNodes()) {
	    COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
	    prefetch (p, result, sb, "/getNodeByName", n.getName());
	    ObjectManager.Proxy np = objMan.getProxyFromObject(n, p);
	    prefetchNode(np, result, sb);
	}

	prefetch(p, result, sb, "/getNodes");

	prefetch(p, result, sb, "/cgEvidenceIsPropagated");
	prefetch(p, result, sb, "/evidenceIsPropagated");
	prefetch(p, result, sb, "/evidenceToPropagate");
	prefetch(p, result, sb, "/isCompiled");
	prefetch(p, result, sb, "/isTriangulated");
	prefetch(p, result, sb, "/isTriangulatedForBK");
	prefetch(p, result, sb, "/getExpectedUtility");

    }

    private static final void prefetchClassCollection(ObjectManager.Proxy p,
						      StringBuilder result, StringBuilderReader sb)
    throws WebError, IOException, ExceptionGarveren {
	COM.garveren.HAPI.ClassCollection cc = (COM.garveren.HAPI.ClassCollection) p.object();

	for (Object o : cc.getMembers()) {
	    COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) o;
	    prefetch(p, result, sb, "/getClassByName", c.getName());
	}
	prefetch(p, result, sb, "/getMembers");

    }

    private static final void performPrefetch(ObjectManager.Proxy proxy,
					      StringBuilder result,
					      StringBuilderReader sb)
	throws WebError,
	IOException {

	if (proxy == null)
	    return;
	
	try {
	    switch (proxy.garverenType) {
		
	    case 0:   
		// node
		prefetchNode(proxy, result, sb);
		break;

	    case 2:
		// domain
		prefetchDomain(proxy, result, sb);
		break;

	    case 4:
		// class collection
		prefetchClassCollection(proxy, result, sb);
		break;

	    default:
		System.out.println("prefetch not implemented for " +
				   proxy.object().getClass());
	    }
	} catch (ExceptionGarveren eh) {
	    throw new WebError("prefetching failed: " + eh.getMessage());
	}
	
    }

    /*  ///////////////////////////////////////////////////////

	The interface of the webservice exposed using
	REST conventions.

       ///////////////////////////////////////////////////// */
 
    public static final class Rest {

	public static final Message GET_status(ObjectManager.Proxy p) {
	    Message result = Message.getMessageRefresh(statCollector.peekReport(), 10);
	    return result;
	}

	public static final void POST_noop(ObjectManager.Proxy p) { }

        public static final COM.garveren.HAPI.Domain
                POST_loadDomain(ObjectManager.Proxy p, String argUrl)
                throws Exception {

	    File f = FileSupport.downloadRemoteFile(argUrl, 1);
	    try {
		return new COM.garveren.HAPI.Domain(f.getPath());
	    } catch (ExceptionGarveren eh) {
		throw eh;
	    } finally {
		try {
		    f.delete();
		} catch (Exception e) {
		    // try to delete a (temp) file that could be deleted by now
		}
	    }
	}

        public static final COM.garveren.HAPI.Domain
                POST_loadCompileDomain(ObjectManager.Proxy p, String argUrl)
		throws Exception {

	    File f = FileSupport.downloadRemoteFile(argUrl, 1);
	    try {
		COM.garveren.HAPI.Domain domain = new COM.garveren.HAPI.Domain(f.getPath());
		if (domain.isCompiled() && domain.isCompressed()) {
		    domain.propagate(COM.garveren.HAPI.Domain.H_EQUILIBRIUM_SUM, COM.garveren.HAPI.Domain.H_EVIDENCE_MODE_NORMAL);
		} else {
		    domain.compile();
		}
		return domain;
	    } catch (ExceptionGarveren eh) {
		throw eh;
	    } finally {
		try {
		    f.delete();
		} catch (Exception e) {
		    // try to delete a (temp) file that could be deleted by now
		}
	    }
	}
	
        public static final COM.garveren.HAPI.Domain POST_newDomain(ObjectManager.Proxy p) throws ExceptionGarveren {
	    return new COM.garveren.HAPI.Domain();
	}

        public static final COM.garveren.HAPI.ClassCollection POST_newClassCollection(
	        ObjectManager.Proxy p)
		throws ExceptionGarveren {
	    return new COM.garveren.HAPI.ClassCollection();
	}
	
        public static final COM.garveren.HAPI.ClassCollection POST_loadClassCollection(
	        ObjectManager.Proxy p, String argUrl)
		throws Exception {

	    File f = FileSupport.downloadRemoteFile(argUrl, 1);
	    try {
		return new COM.garveren.HAPI.ClassCollection(f.getPath());
	    } catch (ExceptionGarveren eh) {
		throw eh;
	    } finally {
		try {
		    f.delete();
		} catch (Exception e) {
		    // try to delete a (temp) file that could be deleted by now
		}
	    }
	}
	
        public static final COM.garveren.HAPI.DataSet POST_loadDataSet(
	        ObjectManager.Proxy p, String argUrl, String delimiterStr)
		throws Exception {
 
	    if (!(delimiterStr != null && delimiterStr.length() == 1))
		throw new WebError("delimiter must be a single character!");

	    char delimiter = delimiterStr.charAt(0);

	    // a single line is a URL to download, otherwise the data itself
	    if (argUrl.indexOf('\n') < 0) {
		File f = FileSupport.downloadRemoteFile(argUrl,0);
		GarverenParseListener parseListener = new GarverenParseListener(f);
		try {
		    return new COM.garveren.HAPI.DataSet(f.getPath(), delimiter, parseListener);
		} catch (ExceptionParse e) {
		    throw new WebError(parseListener.getErrorDescription());
		} catch (ExceptionGarveren eh) {
		    throw eh;
		} finally {
		    try {
			f.delete();
		    } catch (Exception e) {
			// try to delete a (temp) file that could be deleted by now
		    }
		}
	    } else {
		GarverenParseListener parseListener = new GarverenParseListener((String)null);
		try {
		    return new COM.garveren.HAPI.DataSet(argUrl,delimiter,parseListener);
		} catch (ExceptionParse e) {
		    throw new WebError(parseListener.getErrorDescription());
		} catch (ExceptionGarveren eh) {
		    throw eh;
		}
	    }
	}
	
        public static final COM.garveren.HAPI.DataSet POST_newDataSet(ObjectManager.Proxy p)
		throws Exception {
	    return new COM.garveren.HAPI.DataSet();
	}

	public static final Script POST_newScript(ObjectManager.Proxy p,
						  String scriptUrl,
						  String refererUrl,
						  String constructorName,
						  String arguments)
	        throws Exception {
	    if (!WebService.enableRPC)
		throw new WebError("RPC support not enabled");
	    File f = FileSupport.downloadRemoteFile(scriptUrl,0);
	    try {
		return new Script(f, 
				  scriptUrl,
				  refererUrl,
				  constructorName,
				  arguments);
	    } finally {
		try {
		    f.delete();
		} catch (Exception e) {
		    // try to delete a (temp) file that could be deleted by now
		}
	    }
	}
    

	private static final void prefetchHelper(StringBuilderReader sb, StringBuilder result) {
	    Message m =
		GarverenWebHandler.processGarverenRequest('G',sb,sb);
	    m.serveResponse(result.append(' '));
	}

    }
  
}
