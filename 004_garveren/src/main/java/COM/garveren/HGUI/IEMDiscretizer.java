package COM.garveren.HGUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** The discretizer uses entropy-based multi-interval discretization, where
recursive splitting is stopped by an MDL rule.
*/
public class IEMDiscretizer implements Runnable {
    //Stores the class/observed value pairs sorted according to observed value
    private LinkedList<ClassValuePair> myClassValues;

    //Stores the class/observed value pairs sorted according to observed value
    private ArrayList<ClassValuePair> myClassValuesArray;

    //The list of boundary points
    LinkedList<Double> myBoundaryPoints;

    //The number of different class values in the set
    int myNumClasses;

    //Is set to true when the algorithm has finished executing
    private volatile boolean finished=false;

    //The number of cut points tried - used for statistics
    private int triedCuts=0;

    //True when the algorithm should terminate prematurely
    private boolean abort=false;

    //True when helper threads should terminate
    // This variable has roughly the same
    //meaning as "abort"; using a seperate variable
    // minimizes the number of places that needs the synchronized modifier
    private boolean killHelpers=false;

    //Used to count the number of tries at different cut points
    //used to detect the progress of the algorithm
    private int triedCutPoints=0;

    //The number of cuts that is admitted by the MDL rule
    private int cutsMade=0;

    //Stores tasks to be executed by a thread
    private LinkedList<Task> tasks=null;

    //The number of helper threads
    private int numThreads=0;

    //the helper threads are waiting on an empty task list
    private int waitingThreads=0;

    //Stores references to the discrete intervales when the algorithm has finished
    private DiscretizeProcess.Interval[] in=null;

    /** Creates a new discretizer
    * @param classValues A structure holding classes/values pairs for a numerical attribute
    */
    public IEMDiscretizer ( ArrayList<ClassValuePair> classValues) {
        // The list is kept, not copied. performDiscretization later sorts it in place, so the
        // caller's list is reordered.
        myClassValuesArray = classValues;
        tasks= new LinkedList<Task>();
    }

    /* Does some initialization and then starts the discretization thread*/
    public void performDiscretization() {

        // sort according to observed value
        Collections.sort(myClassValuesArray);

        //Find the list of boundary points
        myClassValues=new LinkedList<ClassValuePair>(myClassValuesArray);
        // findBoundaries relies on the list already being sorted by value.
        myBoundaryPoints = findBoundaries(myClassValuesArray);
        myNumClasses=numClasses(myClassValues);

        //Start the discretization thread
        Thread t = new Thread(this);
        // Returns at once. Intervals are available once finished() is true, and stay null if the
        // run is cancelled.
        t.start();
    }

    /** Create a given number of helper threads
    * @param num The number of threads to create
    */
    public void createHelperThreads(int num) {
        // Each helper starts blocked in getTask() and counts as waiting. run() compares numThreads
        // with waitingThreads to tell when all helpers are idle.
        for (int i=1; i<=num; i++) {
            Thread t = new Thread(new HelperThread());
            t.start();
            numThreads++;
        }
    }

    //Various simple methods
    public int getTriedCuts() {return triedCuts; }

    public int getCutsMade() {return cutsMade;}

    public boolean finished() { return finished; }

    public boolean canceled() { return abort; }

    /**
     * Synchronized on this, like the final block of run(). A cancel therefore either lands before
     * intervals are built, and run() returns without them, or after they are complete.
     */
    public synchronized void cancel() {
        abort=true;
        killHelpers=true;
    }

    public void run() {

        //Initial values for recurse task
        LinkedList<ClassValuePair> classValues = myClassValues;
        List<Double> cutPoints = Collections.synchronizedList(new LinkedList<Double>());
        LinkedList<Double> boundaryPoints = myBoundaryPoints;
        int numClasses = myNumClasses;

        // The seed task covers the whole sorted set; every further RecurseTask is spawned from it.
        addTask(new RecurseTask(numClasses,cutPoints,boundaryPoints, classValues));

        while (true) {
            // Waits at most 100 ms, so the exit check below is re-evaluated even when no task
            // arrives.
            Task t = getTaskBlockWait(100);
            if (t != null) {
                if (t instanceof RecurseTask) {
                    t.compute();
                } else if (t instanceof IterateTask ) {
                    IterateTask it = (IterateTask)t;
                    if (!it.completed) {
                        it.compute();
                    }
                }
            }
            synchronized(tasks) {
                // Parsed as (all helpers idle and no tasks queued) or abort or killHelpers. With
                // no helpers, waitingThreads and numThreads are both 0, so the loop ends as soon
                // as the queue is empty.
                if ((waitingThreads==numThreads) && (tasks.size()==0) || abort || killHelpers) break;
            }
        }

        synchronized(tasks) {
            // Wakes helpers blocked in getTask() so they see killHelpers, get null and exit.
            killHelpers=true;
            tasks.notifyAll();
        }

        synchronized(this) {
            if (abort) return;
            Collections.sort(cutPoints);
            int n=cutPoints.size();
            // n cut points give n+1 intervals. With none, the single interval spans the whole real
            // line.
            int buckets = (n>0) ? n+1 : 1;
            in = new DiscretizeProcess.Interval[buckets];

            // Intialize bounds.
            double pPosInf = Double.POSITIVE_INFINITY;

            // Initialize intervals based on boundary points.
            if (buckets == 1) {
                DiscretizeProcess.Interval pNewInt =
                    new DiscretizeProcess.Interval(-pPosInf, pPosInf);
                in[0] = pNewInt;
            } else {
                // An interval end is the midpoint between neighbouring sorted cut points where a
                // next one exists, else the cut point itself. Cut points 1 and 3 give (-inf,2),
                // (2,3), (3,inf).
                for (int i = 0; i < buckets; ++i) {
                    DiscretizeProcess.Interval pNewInt = null;

                    if (i == 0) {
                        if (cutPoints.size() > i+1) {
                            pNewInt =
                                new DiscretizeProcess.Interval(-pPosInf,
                                (cutPoints.get(i)
                                + (cutPoints.get(i+1) - cutPoints.get(i)) / 2));
                        } else {
                            pNewInt =
                                new DiscretizeProcess.Interval(-pPosInf, cutPoints.get(i));
                        }
                    } else if (i == buckets - 1) {
                        if (cutPoints.size() > i) {
                            pNewInt =
                                new DiscretizeProcess.Interval((cutPoints.get(i-1)
                                + (cutPoints.get(i) - cutPoints.get(i-1)) / 2), pPosInf);
                        } else {
                            pNewInt =
                                new DiscretizeProcess.Interval(cutPoints.get(i-1), pPosInf);
                        }
                    } else {
                        if (cutPoints.size() > i+1) {
                            pNewInt =
                                new DiscretizeProcess.Interval((cutPoints.get(i-1)
                                + (cutPoints.get(i) - cutPoints.get(i-1)) / 2),
                                (cutPoints.get(i)
                                + (cutPoints.get(i+1) - cutPoints.get(i)) / 2));
                        } else {
                            pNewInt =
                                new DiscretizeProcess.Interval((cutPoints.get(i-1)
                                + (cutPoints.get(i) - cutPoints.get(i-1)) / 2), cutPoints.get(i));
                        }
                    }
                    in[i] = pNewInt;
                }
            }
            finished=true;
            System.out.println("cuts made=" + cutsMade + "     cuts tried=" + triedCuts);
        }
    }

    /** If discretization has finished, getIntervals will return
    the intervals of the discretization, otherwise, null is returned.
    @return The intervals of a completed discretization
    */
    public DiscretizeProcess.Interval [] getIntervals() {
        return in;
    }

    /**
     * Returns the candidate cut points. Each is a midpoint between a value and a later one, taken
     * where the class changes or where a run of equal values holds more than one class. The input
     * must be sorted by value. An empty list gives no points, and a midpoint equal to the last one
     * added is skipped.
     */
    private LinkedList<Double> findBoundaries(ArrayList<ClassValuePair> l) {
        ClassValuePair p;
        LinkedList<Double> borders = new LinkedList<Double>();
        for (int i=0; i<l.size(); i++) {
            p=l.get(i);
            // One-element array used as an out-parameter for the end of the run of equal values.
            int [] jj=new int [1];
            jj[0]=i;
            boolean more=hasMoreThanOneClass(i,l,jj);
            int j=jj[0];
            ClassValuePair tmp=l.get(j);
            if (more==true) {
                double newValue=(p.value+tmp.value)/2;
                // Resume the scan at j, the first index past the run of equal values.
                i=j-1;
                if (borders.size()==0 || borders.getLast().doubleValue() !=newValue) {
                    borders.add(new Double(newValue));
                }
            } else {

                /* Checks whether the current value belongs to a class
                boundary point. */
                if (p.cls!=tmp.cls ||
                hasMoreThanOneClass(j,l,jj) ) {
                    // After the i-- below and the loop's i++, the scan resumes at the index the
                    // midpoint was taken against.
                    i=jj[0];
                    tmp=l.get(i);
                    double newValue=(p.value+tmp.value)/2;
                    if (borders.size()==0 || borders.getLast().doubleValue() !=newValue) {
                        borders.add(new Double(newValue));
                    }
                    i--;
                }
            }
        }
        return borders;
    }

    /** Checks whether the boundary point belonging to current value is a border
    point for more than one class.
    @param index is an index in the sorted array
    @param points The sorted array
    @endIndex[0] will upon return be set to the first index whose value
      (observed value) exceeds the current observed value
    */
    private boolean hasMoreThanOneClass(int index,List<ClassValuePair> points,
    int [] endIndex) {
        // The last element has no successor, so it gives no boundary; endIndex is left as passed.
        if (index==points.size()-1)
        {
            return false;
        }
        boolean ret=false;

        ClassValuePair p=points.get(index);
        int i;
        ClassValuePair p2 =points.get(index+1);
        for(i=index+1;(i<points.size() -1)&&(p.value== p2.value);
            i++,p2=points.get(i)) {
            if (p.cls!= p2.cls)
                ret=true;
        }
        if (p.value==p2.value && p.cls!=p2.cls)
            ret=true;
        // Stops at the first index whose value differs, or at the last index if the run reaches
        // the end.
        endIndex[0]=i;
        return ret;
    }

    /* counts the number of classes in l */
    private int numClasses(List<ClassValuePair> l) {
        // Counts distinct labels, not the largest one: labels 0, 2, 2, 5 give 3. Labels must be
        // non-negative because they index the array. An empty list gives 0.
        int maxCount=0;
        for (ClassValuePair p:l)
        {
            if (p.cls>maxCount)
                maxCount=p.cls;
        }
        int [] classes = new int[maxCount+1];
        int count=0;
        for (ClassValuePair p:l)
        {
            if (classes[p.cls]==0)
            {
                classes[p.cls]=1;
                count++;
            }
        }
        return count;
    }

    //Computes the statistical entropy of a list of classes/values pairs
    private double entropy(int numClasses,LinkedList<ClassValuePair> l)
    {
        // Labels index this array, so every cls must be below numClasses. Since numClasses is a
        // distinct count, this holds only when labels run 0..k-1 without gaps. The result is in
        // bits: two classes in equal numbers give 1.0, and an empty list gives 0.
        int [] classes = new int[numClasses];
        for (ClassValuePair p:l)
        {
            classes[p.cls]++;
        }
        int n=l.size();
        double retVal= 0;
        for (int i=0;i<numClasses;i++)
        {
            if (classes[i]!=0 && n!=0)
            {
                double prob=(double)classes[i]/(double)n;
                retVal+=(prob*Math.log(prob))/ Math.log(2);
            }
        }
        return -retVal;
    }

    private synchronized void incCutsMade() {cutsMade++; }

    private synchronized void incTriedCuts() {triedCuts++; }

    /* adds a task to the list of tasks; if any threads are waiting for tasks this
    will return immediatly */
    private void addTask(Task t) {
        synchronized(tasks) {
            tasks.add(t);
            // notify wakes one waiter, which is enough for the single task added.
            tasks.notify();
        }
    }

    /* returns a pending task; if no tasks are pending, this call blocks until
    one is available.
    If queried for a task, this will increment the number of threads waiting on the
    task list.
    Upon getting a task, the number of threads waiting on the task list is decremented
    */
    private Task getTask() {

        synchronized(tasks) {
            while (!abort && !killHelpers) {
                if (tasks.size()>0)
                    return tasks.removeFirst();
                // Counted while blocked so run() can detect that every helper is idle.
                waitingThreads++;
                try {
                    // Interruptions are swallowed; the loop re-checks the flags and the queue.
                    tasks.wait();
                } catch (Exception e) {
                }
                waitingThreads--;
            }
        }
        return null;
    }

    /* As getTask but this one only waits the time specified in blockingTime
    @return The task. Null is returned instead if
    the abort or killHelpers flas are set or if no tasks are currently pending
    (even after waitingTime milliseconds waiting for one to be put in the task list.
    */
    private Task getTaskBlockWait(int blockingTime) {
        synchronized(tasks) {
            if (!abort && !killHelpers) {
                if (tasks.size()>0)
                    return tasks.removeFirst();
            }
            try {
                tasks.wait(blockingTime);
            } catch (Exception e) {
            }
            if (!abort && !killHelpers)
                if (tasks.size()>0)
                    return tasks.removeFirst();
        }
        // A timeout returns null, which lets run() re-check its exit condition.
        return null;
    }

    /** The interface implemented by all tasks that should be executed by the
    helper threads
    */
    private interface Task {
        public void compute();
    }

    /**
     * One node of the recursive split. It finds the best cut among its boundary points and applies
     * the MDL test. If the test passes, it queues one task per side that still holds more than one
     * class. All tasks share the same synchronized cutPoints list.
     */
    private class RecurseTask implements Task {
        public int numClasses;
        public List<Double> cutPoints;
        public LinkedList<Double> boundaryPoints;
        public LinkedList<ClassValuePair> classValues;

        public RecurseTask(int nc, List<Double> cp,
        LinkedList<Double> bp, LinkedList<ClassValuePair> cvp) {
            numClasses=nc;
            cutPoints=cp;
            boundaryPoints=bp;
            classValues=cvp;
        }

        public synchronized void compute() {
            double entropySet =entropy(numClasses, classValues);
            // Full copy of the boundary list. boundaryPoints itself is consumed below when chunks
            // are handed to helpers.
            LinkedList<Double> B = new LinkedList<Double>(boundaryPoints);

            LinkedList<IterateTask> itTasks = new LinkedList<IterateTask>();

            //divide the list of boundaries between the helper threads and the
            // current thread
            if (numThreads>0 && boundaryPoints.size()>20) {
                // Splitting happens only with helpers and more than 20 points. 100 points and 3
                // helpers give chunks of 25: three helper tasks, with 25 points left for this
                // thread.
                int numBoundaryForHelpers=boundaryPoints.size()/(numThreads+1);
                while ((boundaryPoints.size()>numBoundaryForHelpers) &&
                        !(abort || killHelpers))
                {
                    LinkedList<Double> boundaryForHelper= new LinkedList<Double>();
                    for (int i=0;i<numBoundaryForHelpers;i++)
                    {
                        boundaryForHelper.add(boundaryPoints.removeFirst());
                    }
                    // Each task gets its own copies of the pairs and boundaries, because
                    // IterateTask moves elements between its S1/S2 and BP1/BP2 lists.
                    IterateTask taskForHelper = new IterateTask(boundaryForHelper,
                        classValues.size(),new LinkedList<ClassValuePair>(classValues),
                        new LinkedList<ClassValuePair>(),new LinkedList<Double>(B),
                        new LinkedList<Double>(),entropySet,numClasses);
                    addTask(taskForHelper);
                    itTasks.add(taskForHelper);
                }
            }

            /* We do one iteration task as we've already divided the work
             amongst our helper threads */
            IterateTask taskForMe = new IterateTask(boundaryPoints,classValues.size(),
                new LinkedList<ClassValuePair>(classValues),
                new LinkedList<ClassValuePair>(),B,
                new LinkedList<Double>(),
                entropySet,numClasses);
            itTasks.add(taskForMe);
            taskForMe.compute();

            int numItTasksDone;

            // Any chunk no helper has taken yet is computed here. compute() is synchronized, so a
            // chunk a helper is working on blocks this call until it is done. A completed task
            // still in the queue is skipped by whoever takes it.
            do {
                numItTasksDone=0;
                for (IterateTask itT : itTasks) {
                    if (itT.completed) numItTasksDone++;
                    else {itT.compute();}
                }
            }
            while (numItTasksDone!=itTasks.size());

            /* Init to first completed task, then search for maximal gain in the
            IterateTasks. */
            IterateTask maxGainTask = null;
            for (IterateTask itT : itTasks) {
                if (maxGainTask==null) maxGainTask=itT;
                else {
                    // Strictly greater, so on equal gain the earlier chunk, holding the lower cut
                    // points, wins.
                    if (itT.bestGain > maxGainTask.bestGain) maxGainTask=itT;
                }
            }

            Double maxBoundaryCutPoint;
            double H_S1_max;double H_S2_max;
            LinkedList<ClassValuePair> S1_max;LinkedList<Double> B1_max;
            LinkedList<ClassValuePair> S2_max;LinkedList<Double> B2_max;
            double maxGain;

            maxBoundaryCutPoint = maxGainTask.bestPoint;
            H_S1_max = maxGainTask.bestS1Entropy;
            H_S2_max = maxGainTask.bestS2Entropy;
            S1_max = maxGainTask.S1;
            B1_max = maxGainTask.BP1;
            S2_max = maxGainTask.S2;
            B2_max = maxGainTask.BP2;
            maxGain = maxGainTask.bestGain;

            int k=numClasses(classValues);
            int k1=numClasses(S1_max);
            int k2=numClasses(S2_max);
            double H_S1_max_mult_k1=H_S1_max*k1;
            double H_S2_max_mult_k2=H_S2_max*k2;

            double delta;

            // k=2 gives log2(7), about 2.81. For k=0 this is 3^0-2 = -1, whose log is undefined,
            // hence the guard below.
            double powCalc=Math.pow(3,k)-2;
            double maxDelta=(k>0) ? Math.log(powCalc)/Math.log(2) : 0;

            double intermediateResult1=k*entropySet - H_S1_max_mult_k1 -
                H_S2_max_mult_k2;
            delta=maxDelta - intermediateResult1;

            // We check whether the maximum gain exceeds the minimum threshold to make
            // the cut and recurse further
            double res;
            double numVals=classValues.size();
            res=Math.log(numVals-1)/Math.log((double) 2);
            // MDL stopping rule: cut only if the gain exceeds (log2(N-1) + delta)/N, where N is
            // the number of pairs in this subset.
            if (maxBoundaryCutPoint!=null && maxGain > res/numVals + delta/numVals) {
                cutPoints.add(maxBoundaryCutPoint);
                incCutsMade();
                // A side holding one class has zero entropy and is not split further.
                if (k1>1) addTask(new RecurseTask(numClasses,cutPoints,B1_max,S1_max));
                if (k2>1) addTask(new RecurseTask(numClasses,cutPoints,B2_max,S2_max));
            }

        }
    }


    /**
     * Scans one chunk of ascending cut points, moving pairs and boundaries across each cut
     * incrementally. It keeps copies of S1, S2, BP1 and BP2 at the cut with the highest gain, and
     * after compute() these fields hold those copies.
     */
    private class IterateTask implements Task {
        /** The candidate cut points tried by this task. */
        private LinkedList<Double> boundaryPoints;

        /** The entropy of the total set. */
        private double entropyEntireSet;

        /** The number of classes in the set. */
        private int numClasses;

        /** Set to true when the task is finished. */
        private boolean completed = false;

        private int classValuesSize;

        private double bestGain;
        public LinkedList<ClassValuePair> S1;
        public LinkedList<ClassValuePair> S2;
        public LinkedList<Double> BP1;
        public LinkedList<Double> BP2;
        Double bestPoint=null;
        double bestS1Entropy;double bestS2Entropy;

        public IterateTask(LinkedList<Double> bp, int cvs,
        LinkedList<ClassValuePair> S1,LinkedList<ClassValuePair> S2,
            LinkedList<Double> BP1_2, LinkedList<Double> BP2_2,
            double entireSet, int numClasses) {
            boundaryPoints=bp;
            this.S1=S1;
            this.S2=S2;
            this.BP1=BP1_2;
            this.BP2=BP2_2;
            entropyEntireSet=entireSet;
            this.numClasses=numClasses;
            classValuesSize=cvs;
        }


        public synchronized void compute() {
            // The same task can be reached by its creator and by a helper; the second call does
            // nothing.
            if (completed) return;

            /* Initialize the maxGain to -1 so that is will accept the first
            cutpoint as best cutpoint. */
            bestGain=-1;
            bestS1Entropy=0;bestS2Entropy=0;

            LinkedList<ClassValuePair> S1_max= new LinkedList<ClassValuePair>();
            LinkedList<ClassValuePair> S2_max= new LinkedList<ClassValuePair>();
            LinkedList<Double> BP1_max=new LinkedList<Double>();
            LinkedList<Double> BP2_max=new LinkedList<Double>();
            double curPointAsD;
            for (Double curPoint:boundaryPoints) {
                if (abort)  {
                    // Marked completed so the wait loop in RecurseTask ends; results are partial.
                    completed=true;
                    return;
                }
                incTriedCuts();

                // Set "curPointAsD" to the value of the current cut point.
                curPointAsD=curPoint;

                /* Move pairs between "S1" and "S2" through new cut point */
                if (S1.size()>0 && S1.getLast().value > curPointAsD) {
                    // Everything starts in S1, so the first cut moves all larger values to the
                    // front of S2. Later, larger cuts move values back from the front of S2. Both
                    // lists stay sorted, which the end checks depend on.
                    while (S1.size()>0) {
                        ClassValuePair cvp = S1.removeLast();
                        if (cvp.value > curPointAsD) {
                            S2.addFirst(cvp);
                        }
                        else {
                            S1.add(cvp);
                            break;
                        }
                    }
                } else if (S2.size()>0 && S2.getFirst().value < curPointAsD) {
                    while (S2.size()>0) {
                        ClassValuePair cvp = S2.removeFirst();
                        if (cvp.value < curPointAsD) {
                            S1.add(cvp);
                        }
                        else {
                            S2.addFirst(cvp);
                            break;
                        }
                    }
                }

                /* Move boundary points between "BP1" and "BP2" through new
                cut point. */
                if (BP1.size()>0 && BP1.getLast()>curPoint) {
                    while (BP1.size()>0) {
                        Double b=BP1.removeLast();
                        if (b>curPoint)
                            BP2.addFirst(b);
                        else {
                            BP1.add(b);
                            break;
                        }
                    }
                } else if (BP2.size()>0 && BP2.getFirst()<curPoint) {
                    while (BP2.size()>0) {
                        Double b=BP2.removeFirst();
                        if (b<curPoint)
                            BP1.add(b);
                        else {
                            BP2.addFirst(b);
                            break;
                        }
                    }
                }

                /* Calculate entropy of partitions. */
                double entropyS1 = entropy(numClasses, S1);
                double entropyS2 = entropy(numClasses, S2);

                // Weighted by size over the whole subset. S1 and S2 together always hold all
                // classValuesSize pairs.
                double gain = entropyEntireSet - ((double)S1.size() / (double)classValuesSize *
                    entropyS1 + (double) S2.size() / (double)classValuesSize * entropyS2);

                // Strictly greater keeps the lowest cut among equal gains.
                if (gain > bestGain) {
                    bestGain = gain;
                    bestPoint = curPoint;
                    //make copies of the new configuration of S1,S2,B1, and B2
                    S1_max=new LinkedList<ClassValuePair>(S1);
                    BP1_max=new LinkedList<Double>(BP1);
                    bestS1Entropy=entropyS1;

                    S2_max=new LinkedList<ClassValuePair>(S2);
                    BP2_max=new LinkedList<Double>(BP2);
                    bestS2Entropy=entropyS2;

                }
            }
            // From here S1, S2, BP1 and BP2 hold the snapshot at the best cut. With no boundary
            // points they are empty and bestPoint stays null.
            S1=S1_max;
            S2=S2_max;
            BP1=BP1_max;
            BP2=BP2_max;
            completed=true;
        }
    }


    private class HelperThread implements Runnable {
        public HelperThread() {
        }

        public void run() {
            Task t=getTask();

            // Exits when getTask() returns null after abort or killHelpers is set.
            while  ((t!=null) && !killHelpers && !abort) {
                if (t instanceof RecurseTask)
                    t.compute();
                else if (t instanceof IterateTask) {
                    IterateTask it=(IterateTask)t;
                    if (!it.completed) it.compute();
                }
                t=getTask();
            }
        }
    }

    public static class ClassValuePair implements Comparable<ClassValuePair>{
        public int cls;
        public double value;

        public ClassValuePair(int c, double v) {
            cls=c;
            value=v;
        }

        /**
         * Orders by value only and ignores the class. The stable Collections.sort keeps the input
         * order among equal values.
         */
        public int compareTo(ClassValuePair cvp) {
            if (value < cvp.value) return -1;
            if (value > cvp.value) return 1;
            return 0;
        }

        public String toString() {
            return "" + cls + "       " + value + "\n";
        }
    }
}
