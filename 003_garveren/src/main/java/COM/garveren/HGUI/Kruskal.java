/*
 * Builds a maximum-weight spanning tree over discrete chance nodes and turns it into parent links
 * on those nodes. Each pair of nodes is weighted by its conditional mutual information given the
 * target node. The constructor does all the work: it scores every pair into e1, sorts the pairs by
 * score, accepts edges into e2, and then walks the tree with directEdges. A Vertex index serves
 * two purposes: first as a tree label while edges are accepted, then as a visit state of 0, 1 or 2
 * during the walk.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

import java.util.Collections;
import java.util.Vector;

class Kruskal{
	
	/**
	 * e1 holds every candidate edge and is consumed from the front. e2 holds the accepted tree
	 * edges in the order they were accepted.
	 */
	Vector e1;
	Vector e2;

	/**
	 * An edge is refused only when both ends carry the same label other than -1, since such an
	 * edge would close a cycle. For example, labels 2 and 2 give false, while 2 and -1 give true.
	 */
	public boolean isLegal(Edge e) throws ExceptionGarveren {
		Vertex a = e.x;
		Vertex b = e.y;
		int i = a.getIndex();
		int j = b.getIndex();
		
		if((i==-1 && j==-1) || i!=j){
			return true;
		}
		return false;
	}
		
	/**
	 * Merges two trees by moving every accepted edge labelled old, and both of its endpoints, to
	 * the label update.
	 */
	public void updateTreeIndex(Vector edges, int old, int update) throws ExceptionGarveren{
		for(int i=0; i<edges.size(); i++){
			Edge e = (Edge)edges.get(i);
			if(e.treeIndex==old){
				e.treeIndex = update;
				e.x.setIndex(update);
				e.y.setIndex(update);
			}
		}
	}

	/**
	 * Every node, including the target, must be a DiscreteChanceNode. Otherwise a
	 * ClassCastException escapes, because the catch handles only ExceptionGarveren.
	 */
	public Kruskal(Domain domain, COM.garveren.HAPI.DiscreteChanceNode targetNode, NodeList nodes){
		// G=(V,E)
		e1 = new Vector();
		e2 = new Vector();
		Vertex target;
		try{
			target = new Vertex(targetNode);
		
			Vector vertices = new Vector();//V
			
			for(int i=0; i<nodes.size(); i++)
				vertices.add(new Vertex(nodes.get(i)));
			
			MutualInformation mi = new MutualInformation(domain);
			COM.garveren.HAPI.DiscreteChanceNode Z = (COM.garveren.HAPI.DiscreteChanceNode)target.getNode();

			// Create E 
			for(int i=0; i<vertices.size(); i++){
				for(int j=(i+1); j<vertices.size(); j++){
					Edge e = new Edge();
					e.x = (Vertex)vertices.get(i);
					e.y = (Vertex)vertices.get(j);
						
					COM.garveren.HAPI.DiscreteChanceNode X = (COM.garveren.HAPI.DiscreteChanceNode)e.x.getNode();
					COM.garveren.HAPI.DiscreteChanceNode Y = (COM.garveren.HAPI.DiscreteChanceNode)e.y.getNode(); 
					e.score = mi.I(X, Y, Z);  //Conditional mutual information I(X, Y | Z)
														
					e1.add(e);
				}
			}
	
			// Sort E 'descending' according to: 'I( , , Z)'
			if(!e1.isEmpty())
				Collections.sort(e1,(Edge)e1.get(0));
			Collections.reverse(e1);
			
			//Accept edges until the spanning tree has N-1 edges
			int indx = 0;
			int N = vertices.size();

			// Every pair is a candidate, so N-1 legal edges always exist and e1 never runs dry.
			// For example, N=4 gives 6 candidates and the loop stops after 3 accepted edges.
			while(indx < (N-1)){
				Edge edge = (Edge)e1.get(0);
				e1.remove(edge);
				
				if(isLegal(edge)){
					indx++;
					e2.add(edge);
					edge.treeIndex = indx;
					updateTreeIndex(e2, edge.x.getIndex(), edge.treeIndex);
					updateTreeIndex(e2, edge.y.getIndex(), edge.treeIndex);
					// These two lines are needed because updateTreeIndex skips this edge, whose
					// label is already new, so an endpoint that was unlabelled would otherwise
					// keep -1.
					edge.x.setIndex(edge.treeIndex);// Mark x as part of this tree
					edge.y.setIndex(edge.treeIndex);// Mark y as part of this tree
				}
			}
			directEdges(vertices);
		}catch (ExceptionGarveren e){e.printStackTrace();}
	}
	
	/**
	 * Every vertex is first reset to unvisited, and the walk then starts from the vertices in list
	 * order, which makes the first vertex the root. For example, tree edges A-B and B-C with the
	 * list [A,B,C] give B the parent A and C the parent B.
	 */
	public void directEdges(Vector vertices) throws ExceptionGarveren{
		for(int i=0; i<vertices.size(); i++){
			Vertex n = (Vertex)vertices.get(i);
			n.setIndex(0);
		}
		
		for(int i=0; i<vertices.size(); i++){
			Vertex n = (Vertex)vertices.get(i);
			n.setIndex(1); // 1 means the vertex is visited.
			directEdges(n);
			n.setIndex(2); // 2 means that the vertex is done 
		}
	}
	
	/**
	 * For each tree edge at n, an unvisited far end c gets n as its parent, if it does not have it
	 * already. The walk then recurses into c, so every edge points away from the root.
	 */
	public void directEdges(Vertex n)throws ExceptionGarveren{
		for(int i=0; i<e2.size(); i++){
			Edge e = (Edge)e2.get(i);
			Vertex c = null;
			
			if(e.x==n || e.y==n){
				if(e.x==n){
					c=e.y;
				}
				if(e.y==n){
					c=e.x;
				}
				if(c.getIndex()==0){
					if(!c.getNode().getParents().contains(n.getNode())){
						c.getNode().addParent(n.getNode());
					}
					c.setIndex(1);
					directEdges(c);
				}
			}
		}
	}
	/**
	 * Each accepted edge produces one line giving its position, both node names and its score.
	 */
	public String toString(){
		String s = new String();
		s = "";
		
		for(int i=0; i<e2.size(); i++){
			Edge edge = (Edge)e2.get(i);

			try{
				s = s + i + " (" + edge.x.getNode().getName() + ", ";
				s = s + edge.y.getNode().getName() + ") ";
				s = s + edge.score + " \n";
			}catch(Exception e){e.printStackTrace();}
		}
		return s;
	}		
}
