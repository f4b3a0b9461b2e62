package unnamed;

import java.util.List;

public class IntegerAdapter extends BaseAdapter2<Integer, Integer> {
    public IntegerAdapter(List<DataItem<Integer>> itemList) {
        super(itemList);
    }

    @Override
    public DataIterator<Integer, Integer> createIterator() {
        // Each call builds a new iterator over the adapter's current dataList.
        return new ListDataIterator(super.dataList);
    }
}
