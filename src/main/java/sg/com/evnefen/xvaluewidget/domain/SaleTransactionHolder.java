/*
 * Groups the transaction data gathered for one sale: plain lists of comparable, recent-sale and
 * unit transactions, the comparable projects, two TransactionsHolder wrappers for comparable and
 * recent transactions, and a single last-sold record. The constructor creates every collection and
 * holder empty, so callers can add to the returned lists straight away without null checks, and
 * only lastSold starts null. Getters hand back the live objects, so changes made through them show
 * up in this holder.
 */
package sg.com.evnefen.xvaluewidget.domain;

import java.util.ArrayList;
import java.util.List;

public class SaleTransactionHolder {
    private List<TransactionPO> comparableTransactions;
    private TransactionsHolder comparableTransactionPO;

    private List<TransactionPO> recentSaleTransactions;
    private TransactionsHolder recentTransactionPO;
    /**
     * A single record rather than a list; it stays null until setLastSold is called, so readers
     * must check it.
     */
    private TransactionPO lastSold;
    private List<TransactionPO> unitTransactions;

    private List<ProjectPO> comparableProjects;

    /**
     * Creating each list and holder here means getters return null only if a setter is later given
     * null; lastSold is left unset because it holds a single record.
     */
    public SaleTransactionHolder() {
        comparableTransactions = new ArrayList<TransactionPO>();
        recentSaleTransactions = new ArrayList<TransactionPO>();
        unitTransactions = new ArrayList<TransactionPO>();
        comparableTransactionPO = new TransactionsHolder();
        recentTransactionPO = new TransactionsHolder();
        comparableProjects = new ArrayList<ProjectPO>();
    }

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
