/*
 * Enumerates the product's named licensable functions, each backed by a BaseFunctionPoint built
 * from its marker and locale key. Every interface method delegates to that point, so support
 * state, the duplicate-marker check and the localized text all come from BaseFunctionPoint.
 */
package com.fr.license.function;

import com.fr.license.exception.RegistEditionException;
import com.fr.regist.FunctionPoint;

import java.util.ArrayList;
import java.util.List;

public enum VT4FR implements FunctionPoint {

    WorkBook(17, "LIC-Support_WorkBook"),  // 工作簿批量导入导出
    MultiEnv(19, "LIC-Support_Multi_Env"),
    SourceRelation(0, "LIC-Support_Source_Relation"), // 模板关联设计
    ParameterInterface(14, "LIC-Support_Parameter_Interface"), //  参数接口
    Privilege(11, "LIC-Support_Privilege"), //  报表用户/权限
    OnlineWrite(10, "LIC-Support_Online_Write"),  // 在线填报
    AdvancedFormula(2, "LIC-Support_Advanced_Formula"), // 高级公式
    DynamicChart(5, "LIC-Support_Dynamic_Chart"), // 动态图表
    Schedule(6, "LIC-Support_Schedule"), // 定时调度
    RemoteDesign(18, "LIC-Support_Remote_Design"), // 远程服务设计
    Poly(25, "FR-Engine_Poly"),
    InteractiveChart(26, "FR-Chart_Advanced_Interaction"),
    ChartMap(27, "FR-Engine_Chart-Map"),
    DataAnalysis(28, "M-Data_Analysis"),
    MobileShow(30, "FR-Engine_Mobile-show"),
    MultiExcelImport(31, "FR-Engine_Excel_Import"),
    FsBI(32, "FR-Engine_FS_BI"),
    MobileBI(34, "FR-Engine_Mobile_BI"),
    Form(35, "FR-Engine_Lic-Form"),
    MultiDataReport(36, "FR-Engine_Data-upload"),
    MultiPrivilege(38, "FR-Engine_Re-Multi-privilege"),

    PrintExport(42, "FR-Engine_Func-Print-Export"),
    AlphaFine(43, "FR-Engine_Func-AlphaFine"),
    AIOperation(44, "FR-Engine_Func-AI"),
    SmsMessage(45, "FR-Engine_Func-SMS");


    private final FunctionPoint functionPoint;

    VT4FR(int marker, String localKey) {
        // Creating the point registers it in BaseFunctionPoint's shared list and reads the
        // license, so loading this enum registers all 25 constants; their markers, 0 to 45, are
        // all below the 81 limit.
        this.functionPoint = new BaseFunctionPoint(marker, localKey);
    }

    /**
     * Returns a copy of every registered BaseFunctionPoint, not only these constants, so points
     * created elsewhere also appear in the list.
     */
    public static List<FunctionPoint> getAll() {
        return new ArrayList<FunctionPoint>(BaseFunctionPoint.values());
    }

    @Override
    public int getMarker() {
        return functionPoint.getMarker();
    }

    @Override
    public String getLocaleKey() {
        return functionPoint.getLocaleKey();
    }

    @Override
    public boolean support() {
        return functionPoint.support();
    }

    @Override
    public void checkSupport() throws RegistEditionException {
        functionPoint.checkSupport();
    }


    @Override
    public String toString() {
        return functionPoint.toString();
    }


}
