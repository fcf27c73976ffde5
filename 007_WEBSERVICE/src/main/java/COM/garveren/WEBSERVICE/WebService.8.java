package COM.garveren.WEBSERVICE;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.BooleanDFNode;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.InstanceNode;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.IntervalDFNode;
import COM.garveren.HAPI.JunctionTreeList;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.LabelledDDNode;
import COM.garveren.HAPI.LabelledDFNode;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.NumberedDFNode;
import COM.garveren.HAPI.UtilityNode;
import java.io.File;
import javax.servlet.http.HttpServletRequest;

/**
 * Container class for HAPI Object Wrappers.
 */
final class WebService {

    public static final class Rest {

        public static final class Class {
            /*=
                ----------------------------------------------------------------
                 POST functions
                ----------------------------------------------------------------
             */
            public static final COM.garveren.HAPI.Domain POST_createDBNDomain(ObjectManager.Proxy p, Number numberOfSlices) throws ExceptionGarveren {
                COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) p.object();
                return createDBNDomain(c, numberOfSlices);
            }

            public static final COM.garveren.HAPI.Domain POST_createDomain(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) p.object();
                return c.createDomain();
            }

            public static final COM.garveren.HAPI.Node POST_getNewInstanceNode(ObjectManager.Proxy p, COM.garveren.HAPI.Class instanceOf) throws ExceptionGarveren {
                COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) p.object();
                return new InstanceNode(c, instanceOf);
            }

            /*=
                ----------------------------------------------------------------
                 GET functions
                ----------------------------------------------------------------
             */
            public static final COM.garveren.HAPI.ClassCollection GET_getClassCollection(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) p.object();
                return c.getClassCollection();
            }

            public static final NodeList GET_getInputs(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) p.object();
                return c.getInputs();
            }

            public static final NodeList GET_getInstances(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) p.object();
                return c.getInstances();
            }

            public static final NodeList GET_getOutputs(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) p.object();
                return c.getOutputs();
            }

            public static final CharSequence GET_getName(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) p.object();
                return c.getName();
            }

            public static final void POST_setName(ObjectManager.Proxy p, String name) throws ExceptionGarveren {
                COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) p.object();
                c.setName(name);
            }
        }

        public static final class ClassCollection {
            /*=
                ----------------------------------------------------------------
                 POST functions
                ----------------------------------------------------------------
             */
            public static final void POST_delete(ObjectManager.Proxy p) throws ExceptionGarveren, Script.ScriptException {
                p.delete();
            }

            public static final void POST_keepAlive(ObjectManager.Proxy p) throws ExceptionGarveren { }

            public static final COM.garveren.HAPI.Class POST_getNewClass(ObjectManager.Proxy p, String name) throws ExceptionGarveren {
                COM.garveren.HAPI.ClassCollection cc = (COM.garveren.HAPI.ClassCollection) p.object();
                return new COM.garveren.HAPI.Class(cc, name);
            }

            /**
             * Saves the ClassCollection to an http service
             *
             * @param argUrl    The URL of the HTTP service
             */
            public static final void POST_save(ObjectManager.Proxy p, String argUrl, String argMethod) throws Exception {
                COM.garveren.HAPI.ClassCollection cc = (COM.garveren.HAPI.ClassCollection) p.object();
                File f = null;
                try {
                    f = File.createTempFile("garveren_web_service", ".tmp");
                    cc.saveAsKB(f.getPath());
                    FileSupport.uploadRemoteFile(f, argUrl, argMethod);
                } catch (Exception ex) { throw ex; }
                finally { try { f.delete(); } catch (Exception e) { } }
            }

            /**
             * Saves the ClassCollection to a file that is sent down
             * the wire.
             *
             * @param filename    The raw file name
             */
            public static final Message GET_download(ObjectManager.Proxy p, String filename) throws Exception {
                COM.garveren.HAPI.ClassCollection cc = (COM.garveren.HAPI.ClassCollection) p.object();
                File f = null;

                try {
                    f = File.createTempFile("garveren_web_service", ".tmp");
                    cc.saveAsKB(f.getPath());
                    return Message.getMessage(f, FileSupport.sanitizeFilename(filename, ".hkb"));
                } catch (Exception ex) {
                    try { f.delete(); } catch (Exception e) { }
                    throw ex;
                }
            }

            /**
             * Replaces the ClassCollection with one from an HttpServletRequest
             *
             * @param request   The request carrying the uploaded class collection
             */
            public static final void POST_inflate(ObjectManager.Proxy p, HttpServletRequest request) throws Exception {
                if (request == null) throw new WebError("No stream?");
                COM.garveren.HAPI.ClassCollection cc = (COM.garveren.HAPI.ClassCollection) p.object();
                // Here we check if it is alive
                cc.isAlive();
                // Create a temporary file, consume the file upload
                ObjectManager.RootProxy root = (ObjectManager.RootProxy) p;
                File f = FileSupport.consumeFileUpload(request, 1);
                try {
                    COM.garveren.HAPI.ClassCollection newCC = new COM.garveren.HAPI.ClassCollection(f.getPath());
                    root.purgeAndReplaceWith(newCC);
                } finally {
                    try { f.delete(); } catch (Exception e) { }
                }
            }

            /*=
                ----------------------------------------------------------------
                 GET functions
                ----------------------------------------------------------------
             */
            public static final COM.garveren.HAPI.Class GET_getClassByName(ObjectManager.Proxy p, String name) throws ExceptionGarveren, WebError {
                COM.garveren.HAPI.ClassCollection cc = (COM.garveren.HAPI.ClassCollection) p.object();
                COM.garveren.HAPI.Class result = cc.getClassByName(name);
                if (result == null) throw new WebError("class does not exist " + name);
                return result;
            }

            public static final ClassList GET_getMembers(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.ClassCollection cc = (COM.garveren.HAPI.ClassCollection) p.object();
                return cc.getMembers();
            }
        }

        public static final class Domain {
            public static final void POST_parseCase(ObjectManager.Proxy p, String argUrl) throws Exception {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                // Download
                File f = FileSupport.downloadRemoteFile(argUrl, 0);
                GarverenParseListener parseListener = new GarverenParseListener(f);
                try { domain.parseCase(f.getPath(), parseListener); }
                catch (ExceptionParse e) {
                    throw new WebError(parseListener.getErrorDescription());
                } finally {
                    try { f.delete(); } catch (Exception e) { }
                }
            }

            public static final void POST_parseCases(ObjectManager.Proxy p, String argUrl) throws Exception {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                // Download
                File f = FileSupport.downloadRemoteFile(argUrl, 0);
                GarverenParseListener parseListener = new GarverenParseListener(f);
                try { domain.parseCases(f.getPath(), parseListener); }
                catch (ExceptionParse e) {
                    throw new WebError(parseListener.getErrorDescription());
                } finally {
                    try { f.delete(); } catch (Exception e) { }
                }
            }

            public static final void POST_saveCases(ObjectManager.Proxy p, String argUrl, String argMethod,
                        NodeList nodes, int cases[], Boolean caseCounts, String separator, String missingData) throws Exception {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                File f = null;
                try {
                    f = File.createTempFile("garveren_web_service", ".tmp");
                    saveCases(domain, f.getPath(), nodes,
                            (cases != null && cases.length != 0) ? cases : null,
                            caseCounts, separator, missingData);
                    FileSupport.uploadRemoteFile(f, argUrl, argMethod);
                } catch (Exception ex) { throw ex; }
                finally { try { f.delete(); } catch (Exception e) { } }
            }

            public static final void POST_saveCase(ObjectManager.Proxy p, String argUrl, String argMethod) throws Exception {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                File f = null;
                try {
                    f = File.createTempFile("garveren_web_service", ".tmp");
                    domain.saveCase(f.getPath());
                    FileSupport.uploadRemoteFile(f, argUrl, argMethod);
                } catch (Exception ex) { throw ex; }
                finally { try { f.delete(); } catch (Exception e) { } }
            }

            /**
             * Saves the GARVEREN network model to an http service
             *
             * @param argUrl    The URL of the HTTP service
             */
            public static final void POST_save(ObjectManager.Proxy c, String argUrl, String argMethod) throws Exception {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) c.object();
                File f = null;
                try {
                    f = File.createTempFile("garveren_web_service", ".tmp");
                    domain.saveAsKB(f.getPath());
                    FileSupport.uploadRemoteFile(f, argUrl, argMethod);
                } catch (Exception ex) { throw ex; }
                finally { try { f.delete(); } catch (Exception e) { } }
            }

            /**
             * Saves the domain to a file which is sent down the wire.
             *
             * @param filename    The raw file name
             */
            public static final Message GET_download(ObjectManager.Proxy p, String filename) throws Exception {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                File f = null;

                try {
                    f = File.createTempFile("garveren_web_service", ".tmp");
                    domain.saveAsKB(f.getPath());
                    return Message.getMessage(f, FileSupport.sanitizeFilename(filename, ".hkb"));
                } catch (Exception ex) {
                    try { f.delete(); } catch (Exception e) { }
                    throw ex;
                }
            }

            /**
             * Replaces the Domain with one from an HttpServletRequest
             *
             * @param request   The request carrying the uploaded domain
             */
            public static final void POST_inflate(ObjectManager.Proxy p, HttpServletRequest request) throws Exception {
                if (request == null) throw new WebError("No stream?");
                COM.garveren.HAPI.Domain d = (COM.garveren.HAPI.Domain) p.object();
                // Here we check if it is alive
                d.isAlive();
                // Create a temporary file, consume the file upload
                ObjectManager.RootProxy root = (ObjectManager.RootProxy) p;
                File f = FileSupport.consumeFileUpload(request, 1);
                try {
                    COM.garveren.HAPI.Domain newDomain = new COM.garveren.HAPI.Domain(f.getPath());
                    root.purgeAndReplaceWith(newDomain);
                } finally {
                    try { f.delete(); } catch (Exception e) { }
                }
            }

            /*=
                ----------------------------------------------------------------
                 POST functions
                ----------------------------------------------------------------
             */
            public static final void POST_keepAlive(ObjectManager.Proxy p) throws ExceptionGarveren { }
            public static final void POST_propagate(ObjectManager.Proxy p, COM.garveren.HAPI.Domain.Equilibrium equilibrium, COM.garveren.HAPI.Domain.EvidenceMode evidenceMode) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                domain.propagate(equilibrium, evidenceMode);
            }
            public static final void POST_compile(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                domain.compile();
            }
            public static final void POST_adapt(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                domain.adapt();
            }
            public static final void POST_adaptClassTablesUsingFractionalUpdate(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                domain.adaptClassTablesUsingFractionalUpdate();
            }
            public static final void POST_adaptClassTablesUsingOnlineEM(ObjectManager.Proxy p, Double alpha) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                domain.adaptClassTablesUsingOnlineEM(alpha);
            }
            public static final Double POST_approximate(ObjectManager.Proxy p, Double epsilon) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                return domain.approximate(epsilon);
            }

            public static final void POST_retractFindings(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                domain.retractFindings();
            }

            public static final COM.garveren.HAPI.Model POST_getNewModel(ObjectManager.Proxy p, COM.garveren.HAPI.Node belongsTo, NodeList modelNodes) throws ExceptionGarveren {
                COM.garveren.HAPI.Model m = new COM.garveren.HAPI.Model(belongsTo, modelNodes);
                return m;
            }

            public static final void POST_initialize(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                domain.initialize();
            }

            public static final void POST_compress(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                domain.compress();
            }

            public static final void POST_computeSensitivityData(ObjectManager.Proxy p, NodeList nodes, int states[]) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                computeSensitivityData(domain, nodes, states);
            }

            /*=
                ----------------------------------------------------------------
                 GET functions
                ----------------------------------------------------------------
             */
            public static final Boolean GET_cgEvidenceIsPropagated(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                return domain.cgEvidenceIsPropagated();
            }
            public static final Boolean GET_evidenceIsPropagated(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                return domain.evidenceIsPropagated();
            }
            public static final Boolean GET_evidenceToPropagate(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                return domain.evidenceToPropagate();
            }
            public static final Double GET_getExpectedUtility(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                return domain.getExpectedUtility();
            }
            public static final Boolean GET_isCompiled(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                return domain.isCompiled();
            }
            public static final Boolean GET_isTriangulated(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                return domain.isTriangulated();
            }
            public static final Boolean GET_isTriangulatedForBK(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                return domain.isTriangulatedForBK();
            }

            public static final JunctionTreeList GET_getJunctionTrees(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                return domain.getJunctionTrees();
            }
        }

        public static final class NetworkModel {

            public static final class SubType {
                protected SubType() { }
            }

            public static final SubType H_SUBTYPE_OTHER = new SubType();
            public static final SubType H_SUBTYPE_LABEL = new SubType();
            public static final SubType H_SUBTYPE_NUMBER = new SubType();
            public static final SubType H_SUBTYPE_INTERVAL = new SubType();
            public static final SubType H_SUBTYPE_BOOLEAN = new SubType();

            /*=
                ----------------------------------------------------------------
                 POST functions
                ----------------------------------------------------------------
             */

            public static final void POST_delete(ObjectManager.Proxy p) throws ExceptionGarveren, Script.ScriptException {
                p.delete();
            }

            public static final COM.garveren.HAPI.Node POST_getNewNode(ObjectManager.Proxy p,
                    COM.garveren.HAPI.NetworkModel.Category category,
                    COM.garveren.HAPI.NetworkModel.Kind kind,
                    SubType subtype) throws ExceptionGarveren, WebError {
                // Try and create the new node
                COM.garveren.HAPI.NetworkModel net = (COM.garveren.HAPI.NetworkModel) p.object();
                if (kind == COM.garveren.HAPI.NetworkModel.H_KIND_CONTINUOUS)
                    // Continuous we don't really need the subtypes
                    return new ContinuousChanceNode(net);
                else if (kind == COM.garveren.HAPI.NetworkModel.H_KIND_DISCRETE) {
                    if (category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_CHANCE) {
                        if (subtype == H_SUBTYPE_LABEL)         return new LabelledDCNode(net);
                        else if (subtype == H_SUBTYPE_BOOLEAN)  return new  BooleanDCNode(net);
                        else if (subtype == H_SUBTYPE_NUMBER)   return new NumberedDCNode(net);
                        else if (subtype == H_SUBTYPE_INTERVAL) return new IntervalDCNode(net);
                    } else if (category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_DECISION) {
                        if (subtype == H_SUBTYPE_LABEL)         return new LabelledDDNode(net);
                        else if (subtype == H_SUBTYPE_BOOLEAN)  return new  BooleanDDNode(net);
                        else if (subtype == H_SUBTYPE_NUMBER)   return new NumberedDDNode(net);
                        else if (subtype == H_SUBTYPE_INTERVAL) return new IntervalDDNode(net);
                    } else if (category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_FUNCTION) {
                        if (subtype == H_SUBTYPE_LABEL)         return new LabelledDFNode(net);
                        else if (subtype == H_SUBTYPE_BOOLEAN)  return new  BooleanDFNode(net);
                        else if (subtype == H_SUBTYPE_NUMBER)   return new NumberedDFNode(net);
                        else if (subtype == H_SUBTYPE_INTERVAL) return new IntervalDFNode(net);
                    }
                } else if (kind == COM.garveren.HAPI.NetworkModel.H_KIND_OTHER) {
                    if (category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_FUNCTION)
                        return new FunctionNode(net);
                    else if (category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_UTILITY)
                        return new UtilityNode(net);
                }
                throw new WebError("creating new node failed - check parameters");
            }

            public static final NodeList POST_parseNodes(ObjectManager.Proxy p, String argUrl) throws Exception {
                COM.garveren.HAPI.NetworkModel net = (COM.garveren.HAPI.NetworkModel) p.object();
                // Download
                File f = FileSupport.downloadRemoteFile(argUrl, 0);
                GarverenParseListener parseListener = new GarverenParseListener(f);
                try { return net.parseNodes(f.getPath(), parseListener); }
                catch (ExceptionParse e) {
                    throw new WebError(parseListener.getErrorDescription());
                } finally {
                    try { f.delete(); } catch (Exception e) { }
                }
            }

            public static final void POST_setAttribute(ObjectManager.Proxy p, String key, String value) throws ExceptionGarveren {
                COM.garveren.HAPI.NetworkModel net = (COM.garveren.HAPI.NetworkModel) p.object();
                net.setAttribute(key, value);
            }

            public static final void POST_generateTables(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.NetworkModel net = (COM.garveren.HAPI.NetworkModel) p.object();
                net.generateTables();
            }

            /*=
                ----------------------------------------------------------------
                 GET functions
                ----------------------------------------------------------------
             */

            public static final NodeList GET_getNodes(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.NetworkModel net = (COM.garveren.HAPI.NetworkModel) p.object();
                return net.getNodes();
            }

            public static final COM.garveren.HAPI.Node GET_getNodeByName(ObjectManager.Proxy p, String nodeName) throws ExceptionGarveren, WebError {
                COM.garveren.HAPI.NetworkModel net = (COM.garveren.HAPI.NetworkModel) p.object();
                COM.garveren.HAPI.Node result = net.getNodeByName(nodeName);
                if (result == null) throw new WebError("node does not exist " + nodeName);
                return result;
            }

            public static final CharSequence GET_getAttribute(ObjectManager.Proxy p, String key) throws ExceptionGarveren {
                COM.garveren.HAPI.NetworkModel net = (COM.garveren.HAPI.NetworkModel) p.object();
                String value = net.getAttribute(key);
                if (value == null) return null;
                return StringEncoder.encodeURIComponent(value);
            }
        }
    }

    public final static class WebError extends Exception {
        public WebError(String message) {
            super(message);
        }
    }
}
