/*
 * Pairs a list of KeyValue entries with a list of transactions, both created empty in the
 * constructor, so getters return a usable list until a setter replaces it. The two lists are
 * independent; nothing ties an entry in one to a position in the other.
 */
package sg.com.evnefen.xvaluewidget.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransactionsHolder implements Serializable {
    private List<KeyValue> transactionInfo;
    private List<TransactionPO> transactionList;

    public TransactionsHolder() {
        transactionInfo = new ArrayList<KeyValue>();
        transactionList = new ArrayList<TransactionPO>();
    }

    public List<KeyValue> getTransactionInfo() {
        return transactionInfo;
    }

    public void setTransactionInfo(List<KeyValue> transactionInfo) {
        this.transactionInfo = transactionInfo;
    }

    public List<TransactionPO> getTransactionList() {
        return transactionList;
    }

    public void setTransactionList(List<TransactionPO> transactionList) {
        this.transactionList = transactionList;
    }
}
