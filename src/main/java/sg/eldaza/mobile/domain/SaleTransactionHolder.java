/*
 * Groups the sale-side transaction data for one view: a single last-sold record, lists of
 * comparable projects and of comparable, recent and unit transactions, and two TransactionsHolder
 * groupings. It holds no logic, and every member is a plain getter or setter. Each getter returns
 * the stored object itself, so a caller that adds to a returned list changes this holder's
 * contents.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class SaleTransactionHolder {
    /**
     * The only member with no initial value, so it stays null until setLastSold runs. Callers must
     * check it before use.
     */
    private TransactionPO lastSold;
    private List<ProjectPO> comparableProjects = new ArrayList<ProjectPO>();
    private List<TransactionPO> comparableTransactions = new ArrayList<TransactionPO>();
    private List<TransactionPO> recentSaleTransactions = new ArrayList<TransactionPO>();
    private List<TransactionPO> unitTransactions = new ArrayList<TransactionPO>();
    /**
     * Like the lists, both holders start as fresh empty instances, so reads never meet null unless
     * a setter passes one in.
     */
    private TransactionsHolder comparableTransactionPO = new TransactionsHolder();
    private TransactionsHolder recentTransactionPO = new TransactionsHolder();

    public TransactionsHolder getComparableTransactionPO() {
        return comparableTransactionPO;
    }

    public void setComparableTransactionPO(TransactionsHolder comparableTransactionPO) {
        this.comparableTransactionPO = comparableTransactionPO;
    }

    public TransactionsHolder getRecentTransactionPO() {
        return recentTransactionPO;
    }

    public void setRecentTransactionPO(TransactionsHolder recentTransactionPO) {
        this.recentTransactionPO = recentTransactionPO;
    }

    public List<ProjectPO> getComparableProjects() {
        return comparableProjects;
    }

    public void setComparableProjects(List<ProjectPO> comparableProjects) {
        this.comparableProjects = comparableProjects;
    }

    public TransactionPO getLastSold() {
        return lastSold;
    }

    public void setLastSold(TransactionPO lastSold) {
        this.lastSold = lastSold;
    }

    public List<TransactionPO> getComparableTransactions() {
        return comparableTransactions;
    }

    public void setComparableTransactions(List<TransactionPO> comparableTransactions) {
        this.comparableTransactions = comparableTransactions;
    }

    public List<TransactionPO> getRecentSaleTransactions() {
        return recentSaleTransactions;
    }

    public void setRecentSaleTransactions(List<TransactionPO> recentSaleTransactions) {
        this.recentSaleTransactions = recentSaleTransactions;
    }

    public List<TransactionPO> getUnitTransactions() {
        return unitTransactions;
    }

    public void setUnitTransactions(List<TransactionPO> unitTransactions) {
        this.unitTransactions = unitTransactions;
    }
}
