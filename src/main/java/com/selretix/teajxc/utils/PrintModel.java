/*
 * Builds byte command streams for a label printer's TSC-style command set, one static method per
 * label kind: a made-tea item, a purchased item, a sold line item, and a whole sale order. Each
 * method gets a LabelCommand from TscPrint.getTsc(40,70) and appends text, barcodes and QR codes
 * at fixed dot coordinates, all rotated 90 degrees. It then appends print and sound commands and
 * returns the accumulated bytes. The methods share only the app_download field, which every label
 * encodes as a small QR code. Nothing here sends the bytes; the caller must pass the returned
 * Vector on to the printer.
 */
package com.selretix.teajxc.utils;

import com.selretix.teajxc.bean.PrintTeaInfo;
import com.selretix.teajxc.bean.PurchaseTeaProductToShow;
import com.selretix.teajxc.bean.SaleOrder;
import com.selretix.teajxc.bean.SaleProductToShow;
import com.selretix.teajxc.bluetoothprinter.TscPrint;
import com.selretix.teajxc.constant.TeaConstant;
import com.printer.command.LabelCommand;

import java.sql.Timestamp;
import java.util.Vector;

/**
 * Stateless holder of static label builders; the only shared value is the public, non-final
 * app_download string, so reassigning it changes every label printed afterwards.
 */
public class PrintModel {

    //二维码下载地址
    public static String app_download="http://www.download.example:8084/download1";

    //打印制茶工站信息
    //名称、加工日期、数量、规格、编码
    public static Vector<Byte> printMadeTea(PrintTeaInfo info)
    {
        // All later add calls append to this one builder in call order, so the byte order follows
        // the order of the statements below.
        LabelCommand tsc = TscPrint.getTsc(40,70);

        // Names over 16 characters are split across two rows: characters 0 to 15 with the prefix
        // at x 300, and the rest at x 270. For example, a 20-character name yields a 16-character
        // first row and a 4-character second row. A name of exactly 16 characters stays on one row
        // at x 285.
        if(info.getTeaName().length()>16)
        {
            tsc.addText(300, 50, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                    LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                    "名称："+info.getTeaName().substring(0,16));

            // With 90-degree rotation, text runs along y and rows are separated by x, so this
            // continuation sits one row below, starting further along at y 120.
            tsc.addText(270, 120, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                    LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                    info.getTeaName().substring(16,info.getTeaName().length()));
        }
        else {
            tsc.addText(285, 50, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                    LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                    "名称："+info.getTeaName());
        }

        // Rows step down in x (285 or 300, then 230, then 180), so each field lands on its own row
        // of the rotated label.
        tsc.addText(230, 50, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "加工日期："+info.getTime());

        //数量
        tsc.addText(180, 50, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "数量："+info.getAmount());

        //规格
        tsc.addText(180, 300, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                 LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                info.getSpec());


        // The bar code string is encoded twice: as a QR code with module size 5 and low error
        // correction at y 50, and as a CODE93 barcode next to it at y 220.
        tsc.addQRCode(130, 50, LabelCommand.EEC.LEVEL_L, 5,LabelCommand.ROTATION.ROTATION_90,
                info.getBarCode());

        // Height 40 with the human-readable line disabled, which is why the number is printed as
        // separate text just below.
        tsc.add1DBarcode(130, 220, LabelCommand.BARCODETYPE.CODE93, 40, LabelCommand.READABEL.DISABLE, LabelCommand.ROTATION.ROTATION_90, info.getBarCode());

        tsc.addText(80, 220, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "编号："+info.getBarCode());


        //下载APP二维码
        tsc.addQRCode(130, 410, LabelCommand.EEC.LEVEL_L, 3,LabelCommand.ROTATION.ROTATION_90,
                app_download);

        // Caption under the download QR code at x 40, the lowest row used on the label.
        tsc.addText(40, 410, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "下载APP");



        // Print and sound are appended after all layout commands, so anything added after this
        // point would not be part of this label's image.
        tsc.addPrint(1, 1);
        tsc.addSound(2, 100);
        // Returns the whole accumulated command sequence for the caller to transmit.
        return tsc.getCommand();
    }

    //打印采购商品
    //名称、采购日期、数量、规格、编码
    public static Vector<Byte>  printPurchaseTea(PurchaseTeaProductToShow show, Timestamp purchaseTime)
    {
        // Same layout as printMadeTea, except that the date comes from the purchaseTime argument,
        // the quantity carries a unit, and the spec row is conditional.
        LabelCommand tsc = TscPrint.getTsc(40,70);
        if(show.getName().length()>16)
        {
            tsc.addText(300, 50, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                    LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                    "名称："+show.getName().substring(0,16));

            tsc.addText(270, 120, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                    LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                    show.getName().substring(16,show.getName().length()));
        }
        else
        {
            tsc.addText(285, 50, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                    LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                    "名称："+show.getName());

        }

        // Timestamp.toString yields the yyyy-mm-dd hh:mm:ss form followed by fractional seconds,
        // so the printed date includes the time of day.
        tsc.addText(230, 50, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "采购日期："+purchaseTime.toString());


        //数量
        tsc.addText(180, 50, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "数量："+show.getAmount()+ TeaConstant.getProductUnit(show.getProductType()));

        // The spec row is printed only for product types 10 through 14 inclusive, with a gram
        // suffix. For example, type 12 with spec 250 prints 规格：250克, while type 15 leaves that
        // position blank.
        if(show.getProductType()>=10&&show.getProductType()<=14)
        {
            //规格
            tsc.addText(180, 300, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                    LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                    "规格："+Integer.toString(show.getSpec())+"克");
        }



        //二维码
        tsc.addQRCode(130, 50, LabelCommand.EEC.LEVEL_L, 5,LabelCommand.ROTATION.ROTATION_90,
                show.getBarCode());
        //条码
        tsc.add1DBarcode(130, 220, LabelCommand.BARCODETYPE.CODE93, 40, LabelCommand.READABEL.DISABLE, LabelCommand.ROTATION.ROTATION_90, show.getBarCode());

        // Number text under the barcode, matching the made-tea label's position.
        tsc.addText(80, 220, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "编号："+show.getBarCode());


        //下载APP二维码
        tsc.addQRCode(130, 410, LabelCommand.EEC.LEVEL_L, 3,LabelCommand.ROTATION.ROTATION_90,
                app_download);

        tsc.addText(40, 410, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "下载APP");



        tsc.addPrint(1, 1);
        tsc.addSound(2, 100);
        return tsc.getCommand();
    }


    /**
     * Overload of printSaleOrder for one sold item; product fields come from
     * show.getSaleProduct(). The same name split is used, then unit price, quantity and total
     * share row x 180 at y 50, 200 and 350.
     */
    public static Vector<Byte>  printSaleOrder(SaleProductToShow show, Timestamp saleTime)
    {
        LabelCommand tsc = TscPrint.getTsc(40,70);

        if(show.getSaleProduct().getName().length()>16)
        {
            tsc.addText(300, 50, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                    LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                    "名称："+show.getSaleProduct().getName().substring(0,16));

            tsc.addText(270, 120, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                    LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                    show.getSaleProduct().getName().substring(16,show.getSaleProduct().getName().length()));
        }
        else
        {
            tsc.addText(285, 50, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                    LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                    "名称："+show.getSaleProduct().getName());
        }


        // Uses the saleTime argument, not a date stored in show, in the same Timestamp.toString
        // format as the purchase label.
        tsc.addText(230, 50, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "销售日期："+saleTime.toString());


        //销售单价
        tsc.addText(180, 50, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "单价："+CommonUtil.getDecimalToStringZeroToZero(show.getSale_price())+"元");

        //销售数量
        tsc.addText(180, 200, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "数量："+CommonUtil.getDecimalToStringZeroToZero(show.getSale_amount())+TeaConstant.getProductUnit(show.getSaleProduct().getProductType().byteValue()));

        //总金额
        tsc.addText(180, 350, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "总价："+CommonUtil.getDecimalToStringZeroToZero(show.getSale_total_price())+"元");


        if(show.getSaleProduct().getProductType().byteValue()>=10)
        {
            show.getSaleProduct().getProductType().byteValue();
        }

        //二维码
        tsc.addQRCode(130, 50, LabelCommand.EEC.LEVEL_L, 5,LabelCommand.ROTATION.ROTATION_90,
                show.getSaleProduct().getBarCode());
        //条码
        tsc.add1DBarcode(130, 220, LabelCommand.BARCODETYPE.CODE93, 40, LabelCommand.READABEL.DISABLE, LabelCommand.ROTATION.ROTATION_90, show.getSaleProduct().getBarCode());

        // The product bar code is drawn as QR, CODE93 and text at the same positions as on the
        // other item labels.
        tsc.addText(80, 220, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "编号："+show.getSaleProduct().getBarCode());


        //下载APP二维码
        tsc.addQRCode(130, 410, LabelCommand.EEC.LEVEL_L, 3,LabelCommand.ROTATION.ROTATION_90,
                app_download);

        // This label ends with the same download QR code and caption as the others.
        tsc.addText(40, 410, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "下载APP");



        tsc.addPrint(1, 1);
        tsc.addSound(2, 100);
        return tsc.getCommand();
    }


    /**
     * 打印销售订单
     * @param order
     * @return
     */
    public static Vector<Byte>  printSaleOrder(SaleOrder order)
    {
        // Order summary label: it has only order id, commit date and total, with no product name,
        // barcode or product QR code, so the rows start at x 285 without the long-name branch.
        LabelCommand tsc = TscPrint.getTsc(40,70);

        //销售单号
        tsc.addText(285, 50, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "订单编号："+order.getId().toString());
        //销售日期
        tsc.addText(230, 50, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "销售日期："+order.getCommitDate().toString());

        //总金额
        tsc.addText(180, 50, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "订单总金额："+CommonUtil.getDecimalToStringZeroToZero(order.getTotalPrice())+"元");

        // Even the order summary carries the download QR code at the same spot, so all four labels
        // share this corner.
        tsc.addQRCode(130, 410, LabelCommand.EEC.LEVEL_L, 3,LabelCommand.ROTATION.ROTATION_90,
                app_download);
        tsc.addText(40, 410, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_90,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "下载APP");

        // Same trailing print and sound commands as the item labels; the builder is returned as
        // bytes, not sent.
        tsc.addPrint(1, 1);
        tsc.addSound(2, 100);
        return tsc.getCommand();
    }

}
