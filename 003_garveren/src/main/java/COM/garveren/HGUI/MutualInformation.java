package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;

/**
 * Calculates Mutual Information from a Domain(data) without any external libs.
 */
class MutualInformation {


    protected Domain _domain = null;

    MutualInformation(Domain domain) {
        _domain = domain;
    }

    public double I(COM.garveren.HAPI.DiscreteChanceNode X, COM.garveren.HAPI.DiscreteChanceNode Y, COM.garveren.HAPI.DiscreteChanceNode Z)
        throws ExceptionGarveren,
        ExceptionObjectNotAlive{

        /* Count frequencies */
        NodeList XYZ = new NodeList();
        // Inserting at the front in reverse order leaves the list as X, Y, Z, the order the
        // row-major index below relies on.
        XYZ.add(0, Z);
        XYZ.add(0, Y);
        XYZ.add(0, X);

        NodeList XZ = new NodeList();
        XZ.add(0, Z);
        XZ.add(0, X);

        NodeList YZ = new NodeList();
        YZ.add(0, Z);
        YZ.add(0, Y);

        NodeList ZList = new NodeList();
        ZList.add(0, Z);

        Table z = _domain.countCases(ZList);
        Table xyz = _domain.countCases(XYZ);
        Table xz = _domain.countCases(XZ);
        Table yz = _domain.countCases(YZ);

        /* Count number of cases */
        double N = 0;
        // Sums every cell of the joint count table, so N is the number of cases counted over X, Y
        // and Z.
        for (int i=0; i<xyz.getSize(); i++) {
            N += xyz.getDataItem(i);
        }

        /* Calculate the conditional mutual information I(X;Y|Z) */
        double sum = 0;
        int sX = X.getNumberOfStates();
        int sY = Y.getNumberOfStates();
        int sZ = Z.getNumberOfStates();

        for (int i=0; i<sX; i++) {
            for (int j=0; j<sY; j++) {
                for (int k=0; k<sZ; k++) {

                    /* Index of matrices */
                    int ijk = i*sY*sZ;
                    // Cell of state (i,j,k) with Z varying fastest and X slowest; for example,
                    // with sY=3 and sZ=2, state (1,2,1) sits at 1*6+2*2+1=11.
                    ijk += j*sZ;
                    ijk += k;
                    int ik = i*sZ + k;
                    int jk = j*sZ + k;

                    /* Count */
                    double p = xyz.getDataItem(ijk)/N;

                    // Empty cells are skipped, since 0·log 0 is taken as 0; a non-zero joint count
                    // also means the z, xz and yz counts are positive, so the divisions below are
                    // defined.
                    if (p != 0) {
                        double zk = z.getDataItem(k);
                        double num = xyz.getDataItem(ijk)/zk;
                        double denum1 = xz.getDataItem(ik)/zk;
                        double denum2 = yz.getDataItem(jk)/zk;
                        double denum = denum1 * denum2;
                        // The divisions by the Z count reduce the ratio to
                        // n(xyz)·n(z)/(n(xz)·n(yz)), and Math.log gives the result in nats.
                        sum += (p*Math.log(num/denum));
                    }

                }
            }
        }
        return sum;
    }

}
