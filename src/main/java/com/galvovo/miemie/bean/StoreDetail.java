/*
 * Lombok data holder that groups one store, its list of cars and an insurance value in a single
 * object.
 */
package com.galvovo.miemie.bean;

import com.galvovo.miemie.domain.TshareCar;
import com.galvovo.miemie.domain.TshareStore;

import java.util.List;

import lombok.Data;

@Data
public class StoreDetail {
    private TshareStore tshareStore;

    private List<TshareCar> tshareCarList;

    private double insuranceValue;
}
