/*
 * Lombok data holder that bundles one store group with its stores and its orders; Lombok supplies
 * the accessors, equals and toString.
 */
package com.galvovo.miemie.bean;

import com.galvovo.miemie.domain.TshareOrder;
import com.galvovo.miemie.domain.TshareStore;
import com.galvovo.miemie.domain.TshareStoreGroup;

import java.util.List;

import lombok.Data;

@Data
public class StoreGroup {
    private TshareStoreGroup tshareStoreGroup;

    private List<TshareStore> tshareStores;

    private List<TshareOrder> tshareOrders;
}
