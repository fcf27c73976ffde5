package COM.garveren.DataTool;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

//Class for performing discretization by optimization of MDL

public class IEMDiscretizer implements Runnable {

	// input dataset information
	private LinkedList<ClassValuePair> myClassValues;
	private ArrayList<ClassValuePair> myClassValuesArray;
	LinkedList<Double> myBoundaryPoints;
	int myNumClasses;

	//status variables
	private boolean finished = false;
	private int triedCuts = 0;
	private boolean abort = false;
	private boolean killHelpers = false;
	private int triedCutPoints = 0;
	private int cutsMade = 0;

	private LinkedList<Task> tasks = null;
	private int numThreads = 0;
	private int waitingThreads = 0;

	//output: the final intervals.
	private Interval[] intervals = null;

	//constructor
	public IEMDiscretizer(ArrayList<ClassValuePair> classValues){
		// The caller's list is kept, not copied, and performDiscretization sorts it in place.
		myClassValuesArray = classValues;
		tasks = new LinkedList<Task>();
	}

	//Calls the recursion
	public void performDiscretization(){
		// sort the inputs by value
		Collections.sort(myClassValuesArray);
		// This sorted LinkedList is the root range. Sub-ranges are the S1/S2 lists that
		// IterateTask produces.
		myClassValues = new LinkedList<ClassValuePair>(myClassValuesArray);

		// find the boundary points in input
		myBoundaryPoints = findBoundaries(myClassValuesArray);

		// find the number of classes
		myNumClasses = numClasses(myClassValues);

		//start master thread
		new Thread(this).start();
	}

	/**
	 * Both callers start the helpers before performDiscretization, so numThreads is settled before
	 * the master compares it with waitingThreads. With zero helpers the master does all the work
	 * itself.
	 */
	public void createHelperThreads(int numThreads){
		for (int i = 0; i < numThreads; i++){
			new Thread(new HelperThread()).start();
			this.numThreads++;
		}
	}

	public int getTriedCuts(){
		return triedCuts;
	}

	public int getCutsMade(){
		return cutsMade;
	}

	public boolean finished(){
		return finished;
	}

	public boolean canceled(){
		return abort;
	}

	/**
	 * cancel and the interval build share this monitor. A cancel therefore either lands before the
	 * abort check in run, or waits until finished is set.
	 */
	public synchronized void cancel(){
		abort = true;
		killHelpers = true;
	}

	//master thread: processes tasks until all work is done, then builds the intervals.
	public void run(){
		//add first recursion
		LinkedList bps = myClassValues;
		//cut points need to be synchronized: multiple threads will be accessing them at that same time.  
		List<Double> cps = Collections.synchronizedList(new LinkedList<Double>());
		LinkedList bp = myBoundaryPoints;
		int nc = myNumClasses;
		// The root task covers every value and every boundary point. cps collects the accepted
		// cuts from all threads.
		addTask(new RecurseTask(nc, cps, bp, bps)); 

		//process tasks until finished!
		while(true){
			// Timed wait: the master is not counted in waitingThreads, so it must wake on its own
			// to re-check the stop condition.
			Task task = getTaskBlockWait(100);
			
			if (task != null){
				if (task instanceof RecurseTask){
					task.compute();
				}else if (task instanceof IterateTask){
					IterateTask theTask = (IterateTask)task;
					// The RecurseTask that queued this task may already have computed it while
					// waiting for its results.
					if (!theTask.completed){
						task.compute();
					}
				}
			}
		 
			//at this point the entire computation is finished iff all multi-helper threads have hit the wait state.
			//if they have, there must be no tasks in the task queue.
			//a possible racing condition: if a waiting thread is not waiting because it is in the wait, 
			//but rather because it has just spawned multiple tasks and is about to notifyall.  thus we
			//must check the task list if all threads are waiting.  good thing we synchronized it!
			synchronized(tasks){
				// Stops on cancel, or once every helper is parked in getTask with nothing queued.
				// A helper busy in a RecurseTask is not counted as waiting, so tasks it may still
				// queue are not lost. With no helpers, an empty queue after the master's own task
				// means all work is done.
				if (abort || killHelpers || (waitingThreads == numThreads && tasks.size() == 0)){
					break;
				}
			}
		}
		
		synchronized(tasks){
			//kill all the child threads
			killHelpers = true;
			// Without this, helpers blocked in tasks.wait() would never see killHelpers and
			// return.
			tasks.notifyAll(); //one last time, wake all waiting threads and kill the helper threads
		}
		
		
		//we have hit the finish line, construct the intervals
		//check if we have aborted
		synchronized (this){			
			if (abort){
				// A canceled run leaves intervals null and finished false.
				return;
			}
	
			//sort the cut points
			Collections.sort(cps);
	
			int numCutPoints = cps.size();
			int numInts;
			if(numCutPoints > 0){
				numInts = numCutPoints+1;
			}else{
				numInts = 1;
			}
			// Example: cuts 1, 3, 7 give (-inf,2), (2,5), (5,7), (7,+inf). A single cut 4 gives
			// (-inf,4), (4,+inf).
			intervals = new Interval[numInts];
			Interval inter = null;
			double posInf = Double.POSITIVE_INFINITY;
			double negInf = -1.0 * Double.POSITIVE_INFINITY;
			if (numInts == 1){//no cut points
				inter = new Interval(negInf, posInf);
				intervals[0] = inter;
			}else{
				for (int i = 0; i < numInts; i++){
					inter = null;
					if (i == 0){//first interval
						if(cps.size() > i + 1){
							inter = new Interval(negInf, cps.get(i) + ((cps.get(i + 1) - cps.get(i))/2));
						}else{
							inter = new Interval(negInf, cps.get(i));
						}
					}else if (i == numInts - 1){//last interval
						if (cps.size() > i){//midpoint between them.
							inter = new Interval(cps.get(i - 1)+((cps.get(i) - cps.get(i - 1))/2),posInf);
						}else{//probably best to not increment by midpoint
							inter = new Interval(cps.get(i - 1),posInf);
						}
					}else{//inner interval
						if (cps.size() > i + 1){//new midpoints
							inter = new Interval(
									cps.get(i - 1) + 
									((cps.get(i) - cps.get(i - 1))/2),
									cps.get(i) +
									((cps.get(i + 1) - cps.get(i))/2));
						}else{
							inter = new Interval(
									cps.get(i - 1) + 
									((cps.get(i) - cps.get(i - 1))/2),
									cps.get(i));
						}
					}
					intervals[i] = inter;
				}
			}
			
			finished = true;
		}
	}

	//accessor for return value of discretization: an array of Interval
	//objects.
	public Interval[] getIntervals(){
		return this.intervals;
	}

	// ************************
	// *** Helper functions ***
	// ************************

	// finds the boundary points, those point where the class value 
	// changes between one example and the next for discretization of 
	// continuous-valued attributes.
	// If a run of equal values contains more than one class, the average
	// of the run start and the value after the run is used.
	private LinkedList<Double> findBoundaries(ArrayList<ClassValuePair> classValues){

		// Example on sorted pairs (A,1), (A,2), (B,3): the class changes between 2 and 3, giving
		// the single boundary 2.5. Equal consecutive boundaries are stored once, and the result is
		// ascending because the input is sorted.
		double points = 0;
		LinkedList<Double> boundaryPoints = new LinkedList<Double>();
		for (int i = 0; i < classValues.size(); i++){
			ClassValuePair curr = classValues.get(i);

			//check for multiple class values within a run of equal values.
			int[] moveIndex = {i};
			// moveIndex[0] ends at the first pair past the run of equal values. Setting i to one
			// less lets the loop's i++ land on it.
			if (hasMoreThanOneClass(i, classValues, moveIndex)){
				ClassValuePair last = classValues.get(moveIndex[0]);
				points = (curr.value+last.value)/2; //average
				i = moveIndex[0] - 1; //let the last run back to here.
				if (!((boundaryPoints.size() != 0) && 
						boundaryPoints.getLast().doubleValue() == points)){
					boundaryPoints.add(new Double(points));
				}

			}else{//otherwise, a boundary lies between curr and next if their
				//classes differ, or if the run starting at next has several classes.
				ClassValuePair next = classValues.get(moveIndex[0]);

				//Keep looking for multiple next-same-boundary point.
				int index2 = moveIndex[0];
				if (curr.cls != next.cls || 
						hasMoreThanOneClass(index2, classValues, moveIndex)){
					// Re-read, since the second hasMoreThanOneClass call may have moved
					// moveIndex[0] past a run.
					next = classValues.get(moveIndex[0]);
					points = (curr.value+next.value)/2; //add in average 
					//if previous boundary point didn't have the same value
					if (!((boundaryPoints.size() != 0) && 
							boundaryPoints.getLast().doubleValue() == points)){
						boundaryPoints.add(new Double(points));
					}
					i = moveIndex[0] - 1;
				}
			}
		}
		return boundaryPoints;
	}

	//looks ahead over the run of values equal to the one at index and reports
	//whether that run holds more than one class; the index where the run stops
	//is stored in moveIndex[0].
	private boolean hasMoreThanOneClass(int index, List<ClassValuePair> classValues, int[] moveIndex){
		// Precondition: index < size. For the last index, moveIndex[0] is left as the caller set
		// it. Otherwise it ends at the first index whose value differs from the one at index,
		// capped at size - 1.
		if (index == classValues.size() - 1){//at the end of the row?
			return false;
		}
		boolean differentClasses = false;
		ClassValuePair curr = classValues.get(index);
		int i = index + 1;
		ClassValuePair next = classValues.get(i);

		for (; i < classValues.size()
		&&
		(curr.value == next.value); i++, next = classValues.get(Math.min(i, classValues.size() - 1))){
			if (curr.cls != next.cls){
				differentClasses = true;
			}
		}
		moveIndex[0] = Math.min(i, classValues.size() - 1);
		return differentClasses;
	}

	// find how many distinct classes are in the list
	// classes should be numbers from 0 to k-1 for k classes
	private int numClasses(List<ClassValuePair> classValues){

		// Counts distinct class indices, not the largest plus one: classes {0, 2} give 2. Indices
		// must be non-negative. Empty input yields 0.
		int maxClass = 0, numClasses = 0;
		for (ClassValuePair cv : classValues){
			if (cv.cls > maxClass){
				maxClass = cv.cls;
			}
		}
		int[] array = new int[maxClass + 1];

		for (ClassValuePair cv : classValues){
			if (array[cv.cls] == 0){
				array[cv.cls] = 1;
				numClasses++;
			}
		}

		return numClasses;
	}

	// The entropy of the class distribution, log is base 2.
	private double entropy(int myNumClasses, LinkedList<ClassValuePair> myClassValues){

		// Class indices must be below myNumClasses, which holds when they are numbered densely
		// from 0, as getClassValues does. Example: two classes with 2 pairs each give frequencies
		// 0.5 and an entropy of 1 bit. An empty list gives 0.
		double entropy = 0.0;
		int[] classCounts = new int[myNumClasses];
		for (ClassValuePair cv : myClassValues){
			classCounts[cv.cls] += 1;
		}
		int size = myClassValues.size();
		for (int i = 0; i < myNumClasses; i++){
			if (classCounts[i] != 0 && size != 0){
				double frequency = (double)classCounts[i] / (double)size;
				// Dividing by ln 2 turns the natural log into base 2.
				entropy += (frequency * Math.log(frequency))/Math.log(2);
			}
		}
		return (0.0 - entropy);
	}

	private synchronized void incCutsMade(){
		cutsMade++;
	}

	private synchronized void incTriedCuts(){
		triedCuts++;
	}

	private void addTask(Task task){
		synchronized(tasks){
			tasks.add(task);
			// notify wakes a single waiter, and each task needs only one taker.
			tasks.notify(); //notify at least one thread that there is something to do.
		}
	}

	//blocks until a task is available; returns null once the helpers are killed or aborted.
	private Task getTask(){
		// waitingThreads counts helpers parked here. The master reads it under the same lock to
		// detect that all work is done. Interrupts are swallowed and the loop re-checks.
		Task task = null;
		synchronized(tasks){
			while(true){
				if (abort || killHelpers){//we can quit quickly.
					task = null;
					break;
				}
				if (tasks.size() > 0){
					task = tasks.removeFirst();
					break;
				}else{
					waitingThreads++;
					try{
						tasks.wait();
					}catch(Exception e){}
					waitingThreads--;
				}
			}
		}
		return task;
	}
	
	private Task getTaskBlockWait(int blockMS){
		Task task = null;
		synchronized(tasks){
				if (!abort && !killHelpers && tasks.size() > 0){
					return tasks.removeFirst();
				}
				try{
					tasks.wait(blockMS);
				}catch(Exception e){}
				
				if (abort || killHelpers){//we can quit quickly.
					return null;
				}
				
				if (tasks.size() > 0){
					task = tasks.removeFirst();
				}
			}
		return task;
	}
	
	//worker that processes tasks until the helpers are killed.
	private class HelperThread implements Runnable{
		
		public HelperThread(){
			
		}
		
		public void run(){
			Task currTask = getTask();
			
			while(currTask != null){
				if (killHelpers){
					return;
				}
				if (abort){
					return;
				}
				
				if (currTask instanceof RecurseTask){
					currTask.compute();
				}else if (currTask instanceof IterateTask){
					IterateTask theTask = (IterateTask)currTask;
					if (!theTask.completed){
						currTask.compute();
					}
				}
				
				currTask = getTask();
			}
		}	
	}

	//finds the best cut for a range and, if accepted, spawns tasks for both sub-ranges.
	private class RecurseTask implements Task {
		public int numClasses;
		public List<Double> cutPoints;
		public LinkedList<Double> boundaryPoints;
		public LinkedList<ClassValuePair> classValues;
		
		public RecurseTask(int nc, List<Double> cps,
				LinkedList<Double> bps, 
				LinkedList<ClassValuePair> allList){
			numClasses = nc;
			cutPoints = cps;
			boundaryPoints = bps;
			classValues = allList;
		}
		
		/**
		 * Picks the boundary point of this range with the highest information gain, then keeps it
		 * only if it passes the MDL test. An accepted cut spawns one task per side that holds more
		 * than one class.
		 */
		public synchronized void compute(){
			
			// find entropy of Set N
			double gainN = entropy(numClasses,classValues);
			
			//Copy of all boundary points for the tasks.
			LinkedList bPointsCopy = new LinkedList(boundaryPoints);
			//The tasks we spawn, to be waited for.
			LinkedList iterTasks = new LinkedList();
			
			//if we have more than one thread, split up across it here.
			if (numThreads > 0 && boundaryPoints.size() > 20){
				// Example: 50 points and 2 helpers give pages of 50/3 = 16. Three pages are queued
				// and the final 2 points are evaluated here.
				int bpages = 0;
				bpages = boundaryPoints.size()/(numThreads + 1);
				while (boundaryPoints.size() > bpages && !abort && !killHelpers){
					//make a sublist for the task.
					LinkedList bps = new LinkedList();
					for (int i = 0; i < bpages; i++){
						bps.add(boundaryPoints.removeFirst());
					}
					//create a task based upon it.
					IterateTask iTask = new IterateTask(bps,
							classValues.size(),
							new LinkedList(classValues),
							new LinkedList(),
							new LinkedList(bPointsCopy),
							new LinkedList(),
							gainN,
							numClasses);
					
					addTask(iTask);
					iterTasks.add(iTask);
				}
			}
			
			//make a final iterate task covering the remaining 
			IterateTask iTask = new IterateTask(boundaryPoints,
					classValues.size(),
					new LinkedList(classValues),
					new LinkedList(),
					bPointsCopy,
					new LinkedList(),
					gainN,
					numClasses);	
			iterTasks.add(iTask);
			
			//now actually do the work
			iTask.compute();
			
			// compute is synchronized per task, so calling it on a task a helper is running blocks
			// until that run ends, while a task still queued is run here. The loop ends once every
			// page is completed.
			int numComplete = 0;
			do{
				numComplete = 0;
				
				for (Object o : iterTasks){
					IterateTask task = (IterateTask)o;
					if (task.completed){
						numComplete++;
					}else{
						task.compute();
					}
				}
				
			}while(numComplete != iterTasks.size());
			
			//we are done, collect the best result.
			boolean haveBest = false;
			Double bestCut = null;
			double bestE1 = 0.0;
			double bestE2 = 0.0;
			LinkedList s1 = null;
			LinkedList bs1 = null;
			LinkedList s2 = null;
			LinkedList bs2 = null;
			double bestGain = -1.0;
			IterateTask task = null;
			
			for (Object o : iterTasks){
				task = (IterateTask)o;
				if (!haveBest){
					haveBest = true;
					bestCut = task.bestPoint;
					bestGain = task.bestGain;
					bestE1 = task.bestS1Entropy;
					bestE2 = task.bestS2Entropy;
					s1 = task.S1;
					bs1 = task.BP1;
					s2 = task.S2;
					bs2 = task.BP2;
				}else{//keep the first task with the highest gain.
					// The strict comparison keeps the earliest page on ties.
					if (task.bestGain > bestGain){
						bestCut = task.bestPoint;
						bestGain = task.bestGain;
						bestE1 = task.bestS1Entropy;
						bestE2 = task.bestS2Entropy;
						s1 = task.S1;
						bs1 = task.BP1;
						s2 = task.S2;
						bs2 = task.BP2;
					}
				}
			}
		
			// find the number of classes in the ranges
			int k = numClasses(classValues);
			int k1 = numClasses(s1);
			int k2 = numClasses(s2);
	
			// MDL acceptance term for this cut
			double delta = 0.0;
			if (k > 0){
				// Example: k = 2 gives log2(3^2 - 2) = log2 7 ≈ 2.81.
				delta = Math.log((Math.pow(3.0,k)) - 2.0)/Math.log(2);
			}
			// delta = log2(3^k - 2) - [k·Ent(S) - k1·Ent(S1) - k2·Ent(S2)].
			delta -= (((double)k * gainN) - 
					((double)k1 * bestE1) - 
					((double)k2 * bestE2));
			
			// Accept when gain > (log2(N - 1) + delta) / N. With N = 8 the first term alone is
			// log2 7 / 8 ≈ 0.35.
			double N = (double)classValues.size();
			//if this is acceptable, store it and make sub-calls with the sub-lists.
			if (bestGain > 
			(Math.log(N-1) / Math.log(2))/N
			+ (delta/N)){
				cutPoints.add(bestCut);
				incCutsMade();			
		
				// recursive call to the first cut part with first class list
				if (k1 > 1){
					addTask(new RecurseTask(numClasses,cutPoints,bs1,s1));
				}
				
				// recursive call to the second cut part with second class list
				if (k2 > 1){
					addTask(new RecurseTask(numClasses,cutPoints,bs2,s2));
				}
			}
		}
	}
		
	//evaluates a set of candidate cut points and remembers the best one.
	private class IterateTask implements Task {
		
		private LinkedList<Double> boundaryPoints;
		private double entropyEntireSet;
		private int numClasses;
		
		//boolean
		private boolean completed = false;
		
		//tallies needed but not remembered
		private int classValuesSize;
		
		//output
		private double bestGain;
		public LinkedList<ClassValuePair> S1;
		public LinkedList<ClassValuePair> S2;
		public LinkedList<Double> BP1;
		public LinkedList<Double> BP2;
		
		//other
		Double bestPoint = null;
		double bestS1Entropy;
		double bestS2Entropy;
		
		public IterateTask(LinkedList<Double> boundaryPoints, 
				int classValuesSize,
				LinkedList<ClassValuePair> S1,
				LinkedList<ClassValuePair> S2,
				LinkedList<Double> BP1,
				LinkedList<Double> BP2,
				double entropyEntireSet,
				int numClasses){
			this.boundaryPoints = boundaryPoints;
			this.S1 = S1;
			this.S2 = S2;
			this.BP1 = BP1;
			this.BP2 = BP2;
			this.entropyEntireSet = entropyEntireSet;
			this.numClasses = numClasses;
			this.classValuesSize = classValuesSize;
		}
		
		/**
		 * S1 and BP1 start full, S2 and BP2 empty. Each cut only moves across the elements lying
		 * between the previous cut and this one, so both sides stay sorted. Values equal to a cut
		 * stay on the side they were on. On return, S1, S2, BP1 and BP2 hold the split at
		 * bestPoint.
		 */
		public synchronized void compute(){
			if (completed){
				return;
			}
			
			bestGain = -1.0;
			bestS1Entropy = 0.0;
			bestS2Entropy = 0.0;
			LinkedList bestS1 = new LinkedList();
			LinkedList bestS1BPs = new LinkedList();
			LinkedList bestS2 = new LinkedList();
			LinkedList bestS2BPs = new LinkedList();
			
			//run across the boundary points.
			Iterator il = boundaryPoints.iterator();
			while(il.hasNext()){
				if (abort){
					// Marked completed so waiting RecurseTasks do not run it again.
					completed = true;
					return;
				}
				incTriedCuts();
				double currCut = ((Double)il.next()).doubleValue();
				
				//move the boundary point (from the S1/S2 calc. specs)
				if (S1.size() > 0 && 
						S1.getLast().value > currCut){
					//boundary point moves down...
					while (S1.size() > 0){
						ClassValuePair cvp = S1.removeLast();
						if (cvp.value > currCut){
							S2.addFirst(cvp);
						}else{
							S1.add(cvp);
							break;
						}
					}
				}else if (S2.size() > 0 &&
						S2.getFirst().value < currCut){
					while (S2.size() > 0){
						ClassValuePair cvp = S2.removeFirst();
						if (cvp.value < currCut){
							S1.add(cvp);
						}else{
							S2.addFirst(cvp);
							break;
						}
					}
				}
				
				//turn back the boundary points accordingly. 
				if (BP1.size() > 0 &&
						BP1.getLast() > currCut){
					while (BP1.size() > 0){
						Double bp = BP1.removeLast();
						if (bp > currCut){
							BP2.addFirst(bp);
						}else{
							BP1.add(bp);
							break;
						}
					}
				}else if (BP2.size() > 0 &&
						BP2.getFirst() < currCut){
					while (BP2.size() > 0){
						Double bp = BP2.removeFirst();
						if (bp < currCut){
							BP1.add(bp);
						}else{
							BP2.addFirst(bp);
							break;
						}
					}
				}
	
				double entropyS1 = entropy(numClasses, S1);
				double entropyS2 = entropy(numClasses, S2);
				// Gain = Ent(S) minus the side entropies weighted by |S1|/N and |S2|/N.
				double gain = entropyEntireSet - 
					(((double)S1.size()/classValuesSize)*entropyS1 + 
							((double)S2.size()/classValuesSize)*entropyS2);
				
				//clone if a new opportunity has been found.
				if (gain > bestGain){
					bestGain = gain;
					bestPoint = new Double(currCut);
					bestS1 = new LinkedList(S1);
					bestS1BPs = new LinkedList(BP1);
					bestS1Entropy = entropyS1;
					bestS2 = new LinkedList(S2);
					bestS2BPs = new LinkedList(BP2);
					bestS2Entropy = entropyS2;
				}
			}
			// With no boundary points the outputs become empty lists and bestPoint stays null.
			S1 = bestS1;
			S2 = bestS2;
			BP1 = bestS1BPs;
			BP2 = bestS2BPs;
			completed = true;
		}
		
	}

	//helper class for running multi threaded.
	private interface Task{
		public void compute();
	}


	// *********************************
	// ** Used to create a data table **
	// *********************************

	// Returns all example class values of the table
	public static ArrayList<ClassValuePair> getClassValues(DataSet dataTable,
			int column, int classColumn) throws Exception{

		// Rows missing either item are skipped. Class labels get indices 0, 1, 2... in first-seen
		// order, so indices are dense, as numClasses and entropy require.
		ArrayList<ClassValuePair> classValues = new ArrayList<ClassValuePair>();
		int nextIndex = 0;
		HashMap classIndex= new HashMap();
		int numRows = (int) dataTable.getNumberOfRows();
		
		for (int i = 0; i < numRows; i++){
			String currCag, currVal;
			
			currCag = dataTable.getDataItem(i,classColumn);
			currVal = dataTable.getDataItem(i, column);
			
			if (currCag == null || currVal == null){
				continue;
			}
			
			Integer index = (Integer)classIndex.get(currCag);
			if (index == null){
				classIndex.put(currCag, new Integer(nextIndex));
				index = new Integer(nextIndex);
				nextIndex++;
			}
			
			classValues.add(new ClassValuePair(index.intValue(), 
					DataMatrix.parseNumber(currVal)));
		}

		return classValues;
	}

	// class for storing the class-value pairs
	public static class ClassValuePair implements Comparable<ClassValuePair> {

		public int cls;
		public double value;

		public ClassValuePair(int cls, double value){
			this.cls = cls;
			this.value = value;
		}


		/**
		 * Orders by value alone. Collections.sort is stable, so pairs with equal values keep their
		 * input order.
		 */
		public int compareTo(ClassValuePair a){
			if (this.value < a.value){
				return -1;
			}else if (this.value > a.value){
				return 1;
			}else{
				return 0;
			}
		}

		public String toString(){
			return ""+cls +"       "+value+"\n";
		}
	}

	/**
	 * class to store a resulting interval
	 */
	public static class Interval{

		/**
		 * Read directly by performAsync and performSync to build the boundary array.
		 */
		double lower;
		double upper;

		public Interval(double lower, double upper){
			this.lower = lower;
			this.upper = upper;
		}

	}

	// ******************************
	// ** Miscellaneous Functions ***
	// ******************************
	
	/**
	 * Launches discritization asyncronously.  Will create a modal window with a label and cancel
	 * button.  Does not block.  When the discretization has been performed and the window disposed of, 
	 * the the callback will be given double [] boundaries data.  The caller should inspect boundaries
	 * to see if it is null.
	 * @param classValues - The IEM algorithm expects an ArrayList<ClassValuePair> object.  Use IEMDiscretizer.getClassValues(dataTable, columnToBeDiscretized, classColumn)
	 * @param callback - Will be notified of the results.
	 */
	public static void performAsync(final ArrayList<ClassValuePair> classValues,
			final IEMCallback callback){
		// Discretization, dialog and polling run off the caller's thread. The callback is invoked
		// on this thread, not on the event thread.
		new Thread(new Runnable(){
			
			public void run(){
				// perform discretization
				final IEMDiscretizer discretizer = 
					new IEMDiscretizer(classValues);
				discretizer.createHelperThreads(2);
				discretizer.performDiscretization();
							
				//create the monitoring dialog
				final JDialog theDialog = new JDialog(Garveren.mainFrame, "Processing", true);
				theDialog.addWindowListener(new WindowAdapter(){
					public void windowClosed(WindowEvent e){
						try{
							// A run that sets finished within this pause is not canceled.
							Thread.sleep(200);
						}catch(InterruptedException exp){}
						if (!discretizer.finished()){
							discretizer.cancel();
						}
					}
				});
				theDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				
				JPanel dpanel = new JPanel(new BorderLayout());
				dpanel.add(new JLabel("Performing discretization. Please wait..."),BorderLayout.NORTH);
				final JButton cancelDialogButton = new JButton("Cancel");
				cancelDialogButton.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent ae){
						theDialog.dispose();
					}
				});
				final JLabel numIntervals = new JLabel("Reading data...");
				dpanel.add(numIntervals, BorderLayout.CENTER);
				dpanel.add(cancelDialogButton, BorderLayout.SOUTH);
			
				theDialog.getContentPane().add(dpanel);
				theDialog.pack();
				theDialog.setSize(400, 100);
				GarverenGUIUtils.centerComponent(Garveren.mainFrame, theDialog);
				
				// A modal setVisible blocks until the dialog closes, so it is posted to the event
				// thread instead of blocking this polling thread.
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						theDialog.setVisible(true);
					}
				});
			
				//poll until discretization is complete
				while(!discretizer.finished() && !discretizer.canceled()){
					try{
						Thread.sleep(100);
					}catch(InterruptedException e){
						
					}
					
					if (numIntervals != null && discretizer != null){
						final String text = "Number of intervals = " + 
								(discretizer.getCutsMade() + 1) + ", Cuts evaluated = " + discretizer.getTriedCuts();
						SwingUtilities.invokeLater(new Runnable(){
							public void run(){
								numIntervals.setText(text);
								numIntervals.repaint();
							}
						});
					}
				}
				theDialog.dispose(); //kills the worker threads also.
				
				// get resulting intervals
				if (discretizer.finished() && !discretizer.canceled()){
					// Adjacent intervals share edges, so n intervals give n + 1 boundaries:
					// (-inf,2), (2,5), (5,+inf) give [-inf, 2, 5, +inf]. Each upper is overwritten
					// by the next lower.
					double[] boundaries = new double[discretizer.getIntervals().length + 1];
					int index = 0;
					for (Interval i : discretizer.getIntervals()){
						boundaries[index++] = i.lower;
						boundaries[index] = i.upper;
					}
					callback.discretizationCompleted(boundaries);
				}else{
					d.log("IEM discretization failed or cancelled.");
					callback.discretizationCompleted(null); //failure
				}
			}
		}).start();
	}
	
	/**
	 * Call Discretization synchronously.
	 * @param classValues An array of class-value pairs for discretization, see getClassValues.
	 * @return A list of boundary doubles.
	 */
	public static double[] performSync(ArrayList<ClassValuePair> classValues){
		// perform discretization
		IEMDiscretizer discretizer = 
			new IEMDiscretizer(classValues);
		// Blocks the calling thread, polling every 100 ms, until the master thread finishes.
		discretizer.createHelperThreads(2);
		discretizer.performDiscretization();
		
		//poll until finished 
		while(!discretizer.finished() && !discretizer.canceled()){
			try{
				Thread.sleep(100);
			}catch(InterruptedException e){
				
			}
		}
		
		// get resulting intervals
		if (discretizer.finished() && !discretizer.canceled()){
			double[] boundaries = new double[discretizer.getIntervals().length + 1];
			int index = 0;
			for (Interval i : discretizer.getIntervals()){
				boundaries[index++] = i.lower;
				boundaries[index] = i.upper;
			}
			return boundaries;
		}else{
			d.log("IEM discretization failed or cancelled.");
			return null; //failure
		}
	}
	
	public interface IEMCallback{
		public void discretizationCompleted(double[] boundaryPoints);
	}

}
